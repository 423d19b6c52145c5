/*
 * A single stop() callback; AutoReplayTab implements it to reset its replay controls.
 */
package net.calvavio.fujigoban2.components;

public interface Stoppable {
	void stop();
}

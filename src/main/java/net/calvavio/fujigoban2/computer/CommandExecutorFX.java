/*
 * Sends every task that the process executor submits to the application's TaskExecutor and returns
 * its Future.
 */
package net.calvavio.fujigoban2.computer;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import net.calvavio.fujigoban2.TaskExecutor;
import net.calvavio.gtp.engine.ProcessExecutor;

public class CommandExecutorFX extends ProcessExecutor {

    @Override
    protected final Future<String> submitTask(Callable<String> task) {
        return TaskExecutor.submit(task);
    }
}

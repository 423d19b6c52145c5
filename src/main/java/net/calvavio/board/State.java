/*
 * Lists every state a board point can take during play and scoring, each with one character used
 * to draw it.
 */
package net.calvavio.board;

import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyAB;
import net.calvavio.sgf.property.PropertyAW;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyW;

/**
 * A place on a board has a state.
 *
 */
public enum State {

    EMPTY('\u253c'), 
    BLACK('\u25cf'),
    WHITE('\u25ef'),
    DEAD_BLACK('\u25c6'),
    DEAD_WHITE('\u25c7'),
    TERRITORY_BLACK('\u30fd'), 
    TERRITORY_WHITE('\u3003'), 
    DAME('\uff03'), 
    OUTSIDE('\u203b');

    private char symbol;
    
    /**
     * Maps a black move or black setup property to BLACK, the white ones to WHITE, and anything
     * else to EMPTY.
     */
    private static State colorOf(Property<?> p) {
        State color = EMPTY;
        if (p instanceof PropertyB || p instanceof PropertyAB) {
            color = BLACK;
        } else if (p instanceof PropertyW || p instanceof PropertyAW) {
            color = WHITE;
        } 
        
        return color;
    }
    
    private State(char ch) {
        this.symbol = ch;
    }
    
    public final char getSymbol() {
        return this.symbol;
    }

    private void setSymbol(char ch) {
        symbol = ch;
    }
    
    /**
     * Swaps BLACK and WHITE; any other state, dead stones included, gives null.
     */
    public static State opposite(State state) {
        
        if (state == BLACK) {
            return WHITE;
        } else if (state == WHITE) {
            return BLACK;
        }
        
        return null;
    }
  
}

/*
 * Holds the settings for a game between two GTP engines: the players, board size, handicap count
 * and type, komi, and turn and board-keeping flags. Instances are created only through the nested
 * Builder. The constructor seeds the setup list with the name, version, boardsize and komi
 * commands. addSetupCommand and setKeepBoard(false) append to that list, so the order of those
 * calls decides the order of the setup commands. Extra commands are kept in a separate list.
 */
package net.calvavio.gtp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calvavio.gtp.engine.GtpEngine;

public class Match implements Serializable {

   private static final long serialVersionUID = -2571271772424630320L;

   private final GtpEngine blackPlayer;
   private final GtpEngine whitePlayer;
   private final int boardSize;
   private final int handicap;
   private final float komi;
   private final Handicap handicapType;
   private final List<GtpCommand> setupCommands;
   private final List<GtpCommand> extraCommands;
   private boolean blackToMove;
   private boolean keepBoard;

   private Match(GtpEngine blackPlayer, GtpEngine whitePlayer, int boardSize, int handicap, float komi, Handicap handicapType) {
      this.blackPlayer = blackPlayer;
      this.whitePlayer = whitePlayer;
      this.boardSize = boardSize;
      this.handicap = handicap;
      this.komi = komi;
      this.handicapType = handicapType;

      // Each command string goes through the single-string parsing constructor; for example, the
      // default komi gives the command "komi 6.5".
      setupCommands = new ArrayList<GtpCommand>();
      setupCommands.add(new GtpCommand("name"));
      setupCommands.add(new GtpCommand("version"));
      setupCommands.add(new GtpCommand("boardsize " + boardSize));
      setupCommands.add(new GtpCommand("komi " + komi));

      extraCommands = new ArrayList<GtpCommand>();
   }

   public final void addSetupCommand(GtpCommand gtpCommand) {
      this.setupCommands.add(gtpCommand);
   }

   /**
    * Returns the live list, so changes made by callers alter this match's setup sequence.
    */
   public final List<GtpCommand> getSetupCommands() {
      return setupCommands;
   }

   public void addExtraCommand(GtpCommand gtpCommand) {
      this.extraCommands.add(gtpCommand);
   }

   public final List<GtpCommand> getExtraCommands() {
      return extraCommands;
   }

   public final boolean isBlackToMove() {
      return blackToMove;
   }

   private void setBlackTurn(boolean blackToMove) {
      this.blackToMove = blackToMove;
   }

   public final void setBlackToMove(boolean blackToMove) {
      this.blackToMove = blackToMove;
   }

   public final GtpEngine getBlackPlayer() {
      return blackPlayer;
   }

   public final GtpEngine getWhitePlayer() {
      return whitePlayer;
   }

   public final float getKomi() {
      return komi;
   }

   public final int getHandicap() {
      return handicap;
   }

   public final int getBoardSize() {
      return boardSize;
   }

   private boolean hasNoHandicap() {
      // A handicap of 0 or 1 counts as no handicap.
      return (this.handicap < 2);
   }

   public final Handicap getHandicapType() {
      return handicapType;
   }

   @Override
   public String toString() {
      return "Match [mBlackPlayer=" + blackPlayer + ", mWhitePlayer=" + whitePlayer + ", mBoardSize=" + boardSize + ", mHandicap=" + handicap + ", mKomi=" + komi + ", mHandicapType=" + handicapType + ", mSetupCommands=" + setupCommands + ", mExtraCommands=" + extraCommands + "]";
   }

   public final boolean isKeepBoard() {
      return keepBoard;
   }

   /**
    * Each call with false appends another clear_board after the current setup commands, while true
    * adds nothing and doesn't remove an earlier clear_board.
    */
   public final void setKeepBoard(boolean keepBoard) {
      this.keepBoard = keepBoard;

      if (!keepBoard) {
         this.setupCommands.add(new GtpCommand("clear_board"));
      }
   }

   public enum Handicap {

      FIXED, FREE;

      private static Handicap[] copyValues() {
         return values().clone();
      }

      private static Handicap fromName(String name) {
         // Enum.valueOf throws IllegalArgumentException for a name that is not an exact constant
         // name.
         return Enum.valueOf(Handicap.class, name);
      }

   }

   /**
    * Collects settings for a Match; the defaults are a 19 board, komi 6.5, FIXED handicap type and
    * handicap 0, while both players stay null unless set, and build doesn't check them.
    */
   public static final class Builder {

      private GtpEngine blackPlayer;
      private GtpEngine whitePlayer;
      private int boardSize;
      private int handicap;
      private float komi;
      private Handicap handicapType;

      public Builder() {
         this.boardSize = 19;
         this.komi = 6.5f;
         handicapType = Handicap.FIXED;
         handicap = 0;
      }

      public final Match build() {
         return new Match(blackPlayer, whitePlayer, boardSize, handicap, komi, handicapType);
      }

      public final Builder setBlackPlayer(GtpEngine blackPlayer) {
         this.blackPlayer = blackPlayer;
         return this;
      }

      public final Builder setWhitePlayer(GtpEngine whitePlayer) {
         this.whitePlayer = whitePlayer;
         return this;
      }

      public final Builder setBoardSize(int boardSize) {
         // Only sizes 1 through 19 are accepted, whereas handicap and komi are stored without any
         // check.
         if (boardSize > 0 && boardSize <= 19) {
            this.boardSize = boardSize;
         } else {
            throw new IllegalArgumentException("unsupported boardsize = " + boardSize);
         }

         return this;
      }

      public final Builder setHandicap(int handicap) {
         this.handicap = handicap;
         return this;
      }

      public final Builder setKomi(float komi) {
         this.komi = komi;
         return this;
      }

      public final Builder setHandicapType(Handicap handicapType) {
         this.handicapType = handicapType;
         return this;
      }

   }

}

/*
 * Plays short sounds through MIDP players, one per sound id, only while the game's sound setting
 * is on.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Sounds 0..7 are /res/<28672 + id> (wav); a phone without sound plays nothing
public class SoundPlayer {

   GameScreen game;
   Player[] players = new Player[8];

   public SoundPlayer(GameScreen game) {
      this.game = game;
   }

   public void play(byte id) {
      if(!this.game.soundOn) {
         return;
      }
      try {
         // A sound's player is created and realized on its first use, then reused by later calls.
         if(this.players[id] == null) {
            this.players[id] = Manager.createPlayer(Resources.open(28672 + id), "audio/x-wav");
            this.players[id].realize();
         }
         this.players[id].start();
      }
      catch(Throwable e) {
         // When creating or starting fails, the player is closed and cleared, so the next call for
         // that id tries to build it again.
         if(this.players[id] != null) {
            this.players[id].close();
         }
         this.players[id] = null;
      }
   }

   public void stopAll() {
      for(int i = 0; i < this.players.length; ++i) {
         try {
            if(this.players[i] != null) {
               this.players[i].stop();
            }
         }
         catch(Throwable e) {
         }
      }
   }
}

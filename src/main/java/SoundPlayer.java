import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/*
SoundPlayer
Plays music tracks through a single Player. It can also pause the 
current music track and resume it.
*/
public final class SoundPlayer {
   //Other
   private PlayerListener listener;
   private Player player;
   private boolean introPlayed = false; //Whether track 20 has already been played
   //Track control
   public String[] midiNames;
   /**
    * Bit 0 enables music and bit 1 enables sound. It is static, so every instance and isEnabled
    * share it.
    */
   private static int soundFlags = 0;
   private String[] sampleNames;
   public int currentTrack = -1;
   private int savedTrack = -1, loopCount, savedLoops;
   private boolean autoStart = true;
   
   //Constructor
   public SoundPlayer(PlayerListener listener) {
      this.listener = listener; //Store the instance of the playerlistener
   }
   
   //Checks sound based on the flags passed in 
   private boolean isReady(int sf) {
      switch(sf) { 
         case 00: //Disable sound completely
            return true;
         case 01: //Music only
            if(this.midiNames == null) { return false; }
            return true;
         case 02: //Sound only
            if(this.sampleNames == null) { return false; }
            return true;
         case 03: //Sound and Music
            if(this.sampleNames == null || this.midiNames == null) { return false; }
            return true;
      }
      return false;
   }

   //Checks whether sound is enabled or not
   public static boolean isEnabled() {
      if(soundFlags != 00) { return true; } //Sound is on
      return false; //Sound is off
   }
   
   //Sets if to allow sounds to play
   public final void setState(int sf) { 
      soundFlags = sf; //Set the sound flag
      if(isReady(soundFlags) == false) { //Check if the sounds can play
         // Any value outside 0 to 3, or one whose name arrays are null, falls back to silence.
         soundFlags = 0; //Turn off all sounds if it was invalid
      }
      if(soundFlags == 0) release(player); //Stop all sounds from playing 
   }
   
   //Play a sound/Music with the PlayLoop amount
   public final void play(int trackNum, int loopAmt, boolean forcePlay) {
       if(trackNum == 20) { //Track 20 is only played once
           // The flag is set before playing, so track 20 is skipped afterwards even if music was
           // off or playback failed.
           if(this.introPlayed == true) return;
           else { this.introPlayed = true; }
       }
       
      try { //See if we can play the track
         this.loopCount = loopAmt; //Set the loop amount
         // A stopped player restarts the same track even without forcePlay.
         if(trackNum != currentTrack || forcePlay == true || (player != null && player.getState() != Player.STARTED)) {
            if(player != null) release(player); //Release the previous player
            //Check if music flag is set
            if((soundFlags & 1) == 1) { //See if the bit flag is a 1 (music is enabled)
               // A null midiNames, a bad index or a null Player throws here and is swallowed,
               // leaving currentTrack unchanged.
               player = createPlayer(this.midiNames[trackNum], "audio/midi");
               player.setLoopCount(loopAmt);
               if(autoStart) player.start();
               currentTrack = trackNum;
            }  
         }
      } catch (Exception e) { }
   }
   
   //Pause the music
   public final void pause() {
      // Saved before release, which resets currentTrack to -1.
      savedTrack = currentTrack; //Set the track being pause so it can be resumed
      savedLoops = loopCount; //Set the current looping amount
      release(player); //Release the player
   }
   
   //Used to resume the music from where it was paused
   public final void resume() {
      if(savedTrack != -1) { 
         // currentTrack is -1 after pause, so the saved track gets a new player from the start;
         // track 20 is skipped because it already played.
         play(savedTrack, savedLoops, false); 
         savedTrack = -1; 
         savedLoops = -1;
      } //Switch to the saved track after pause
   }
   
   //Stops any music playing
   public final void stopAll() { release(player); }
   
   //Release the player
   private void release(Player p) {
       try{
          p.stop(); //Stop the player
          p.deallocate(); //Deallocate it
          p.close(); //close the instance
          // Releasing a player other than the current one leaves currentTrack as it is.
          if(p == this.player) { //The current player was released, no track is playing
              this.currentTrack = -1;
          }
       } catch (Exception e) {}
   }
   
   //Creates a Player for the named track
   private Player createPlayer(String name, String type) {
      Player p; //Instance of the player made
      p = null; //Reset the player reference 
      // Compares references, so only the exact midiNames[20] element, as play passes it, becomes a
      // wav.
      if(name == this.midiNames[20]) { //Track 20 is stored as a wav file
         name = name+".wav"; //Make the song play in a different format
         type = "audio/x-wav";
      } else { name = name + ".mid"; } //Add the mid extension to the track name
      InputStream music = null; //The inputstream
      try {
         music = GameCanvas.openStream(name);
         p = Manager.createPlayer(music, type); //Create the player with the InputStream
         p.addPlayerListener(this.listener);
         p.realize();
         p.prefetch();
         music.close(); //Close the inputStream we made
      } catch (Exception e) {
         // A track that can't be made ready is closed with its stream, and null is returned.
         if(p != null) p.close();
         p = null;
         try { if(music != null) music.close(); } catch (Exception ignored) { }
      }
      return p;
   }
}

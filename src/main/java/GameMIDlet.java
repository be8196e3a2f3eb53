import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

   //Object to manage the display
   private Display display = Display.getDisplay( this );
   private GameCanvas screen;
   
   //Construtor
   public GameMIDlet() {
      
      screen = new GameCanvas( this );           

   }//end constructor
   
   //Start, pause and destroy application methods: 
   public void startApp() {
      
      // The constructor normally sets screen; this branch only rebuilds it if it is null on start,
      // and a failed rebuild leaves it null before setCurrent.
      if( screen == null ) {
         try {
            screen = new GameCanvas( this );
         } catch( Exception e ) {
            System.out.println( e );
         }
      } //end if
   
      //Set the first screen to be displayed
      display.setCurrent( screen );
     
   }//end startApp
   
   public void pauseApp(){ }
   
   public void destroyApp( boolean unconditional ) {
   
      // Tells the platform the MIDlet has entered the destroyed state once cleanup is done.
      notifyDestroyed(); 
   
   }//end destroyApp
   
}//end class

/*
 * On first start, creates the game canvas, shows it and starts its frame loop; a later startApp
 * just reshows whichever screen was current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet{
    
    public GameCanvas canvas;
    
    public GameMIDlet(){}
    
    public void pauseApp(){}
    
    public void startApp() throws MIDletStateChangeException{
        Displayable prev;
        // A null current Displayable means nothing is shown yet, and only then are the canvas and
        // its thread created.
        if ((prev = Display.getDisplay(this).getCurrent()) == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startGameLoop();
        } else Display.getDisplay(this).setCurrent(prev);
    }
    
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException{
        canvas = null;
    }
}

import javax.microedition.lcdui.Display;

public class MyMidlet extends javax.microedition.midlet.MIDlet
                                              implements Runnable{
	
  GameCanvas canvas = new GameCanvas(this);
  Thread repaintThread = new Thread(this);
  
  protected void destroyApp(boolean unconditional) {
    repaintThread.interrupt();
  }

  protected void pauseApp() {
    repaintThread.interrupt();
  }

  public void run() {
    try {
    	    while(true)
      {
        // About ten repaints per second.
        Thread.sleep(100);
        canvas.repaint();
          }
    }
    
    catch(Exception e){}
  }
  
  protected void startApp() {
    Display.getDisplay(this).setCurrent(canvas);
    // A Thread starts once only, and pauseApp stops this one, so each start runs a new one.
    repaintThread = new Thread(this);
    repaintThread.start();
  }
}

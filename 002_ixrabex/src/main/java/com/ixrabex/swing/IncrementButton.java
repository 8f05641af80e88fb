/*
 * Arrow button that repeats its action while held down, using a Swing Timer that this button and
 * its mouse handler share. Pressing starts the timer. The first tick comes after 500 ms, and the
 * handler then drops the delay to 50 ms and fires the button's action on each tick. Releasing
 * stops the timer and resets the delay to 500, so each new press waits again before repeating.
 * paintArrows draws a small north or south chevron in the centre.
 */
package com.ixrabex.swing;

import com.ixrabex.swing.plaf.ixrabex.IxrabexArrowButton;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingConstants;
import javax.swing.Timer;

public class IncrementButton extends IxrabexArrowButton {

  protected Timer timer;

  public IncrementButton(int d) {
    super(d);

    IncrementButtonHandler incrementButtonHandler = createIncrementListener();

    // The Timer constructor sets both the initial and the repeat delay to 500 ms, so a press
    // shorter than that fires nothing from this timer.
    timer = new Timer(500, incrementButtonHandler);

    addMouseListener(incrementButtonHandler);
  }

  public int getDirection() {
    return direction;
  }

  public void setTimerDelay(int d) {
    timer.setDelay(d);
  }

  public int getTimerDelay() {
    return(timer.getDelay());
  }

  public void stopTimer() {
    timer.stop();
  }

  public void startTimer() {
    timer.start();
  }

  protected IncrementButtonHandler createIncrementListener() {
    return new IncrementButtonHandler(this);
  }

  protected void paintArrows(Graphics2D g, int w, int h) {
    // Halving turns the size into the centre point. A 16x16 button gives centre (8, 8), and the
    // 5-pixel base runs from x=6 to x=10. Directions other than NORTH and SOUTH draw nothing.
    w = w / 2;
    h = h / 2;

    g.setColor(IxrabexColor.darkBlue);

    if (direction == SwingConstants.NORTH) {
      g.drawLine(w - 2, h + 1, w + 2, h + 1);
      g.drawLine(w - 1, h, w + 1, h);
      g.drawLine(w, h, w, h - 1);
    }
    else if (direction == SwingConstants.SOUTH) {
      g.drawLine(w - 2, h - 1, w + 2, h - 1);
      g.drawLine(w - 1, h, w + 1, h);
      g.drawLine(w, h, w, h + 1);
    }
  }

  protected void paintButtonPressed(Graphics2D g, int width, int height) {
    // The current colour is saved and restored so that later painting with the same Graphics is
    // not left in white.
    Color tmp = g.getColor();

    g.setColor(IxrabexColor.lightBlue);
    g.drawLine(1, 1, 1, height - 2);
    g.drawLine(1, 1, width - 2, 1);

    g.setColor(IxrabexColor.white);
    g.drawLine(1, height - 2, width - 2, height - 2);
    g.drawLine(width - 2, 1, width - 2, height - 2);

    g.setColor(tmp);
  }

  protected static class IncrementButtonHandler
      extends MouseAdapter
      implements ActionListener {
    private final IncrementButton incrementButton;

    protected IncrementButtonHandler(IncrementButton component) {
      incrementButton = component;
    }

    public void actionPerformed(ActionEvent e) {
      // The delay is still 500 only on the first tick after a press, so the switch to the fast 50
      // ms rate happens once per press.
      if (incrementButton.getTimerDelay() == 500) {
        incrementButton.setTimerDelay(50);
      }
      incrementButton.fireActionPerformed(e);
    }

    public void mousePressed(MouseEvent e) {
      incrementButton.startTimer();
    }

    public void mouseReleased(MouseEvent e) {
      incrementButton.stopTimer();
      incrementButton.setTimerDelay(500);
    }

  }

}

package com.ixrabex.swing;

import com.ixrabex.swing.plaf.ixrabex.IxrabexArrowButton;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * An arrow button that repeats its action while held. Pressing starts the timer, the first tick
 * comes after 500 ms, and later ticks come every 50 ms until release.
 */
public class IncrementButton extends IxrabexArrowButton {
	protected Timer timer;

	public IncrementButton(int direction) {
		super(direction);
		IncrementButtonHandler handler = createIncrementListener();
		timer = new Timer(500, handler);
		addMouseListener(handler);
	}


	public int getDirection() { return direction; }


	public void setTimerDelay(int timerDelay) { timer.setDelay(timerDelay); }


	public int getTimerDelay() { return timer.getDelay(); }
	
	
	public void stopTimer() { timer.stop(); }
	
	
	public void startTimer() { timer.start(); }
	
	
	protected IncrementButtonHandler createIncrementListener() {
		return new IncrementButtonHandler();
	}


	/**
	* Paint the buttons foreground: a small arrow pointing up or down.
	*
	* @param g The <code>Graphics</code> object to paint with.
	* @param w The <code>Graphics</code> object width.
	* @param h The <code>Graphics</code> object height.
	*/
	protected void paintArrows(Graphics2D g, int w, int h) {
		// The arrow is centred by integer halving; for w = 15 the tip column is x = 7.
		int midX = w / 2;
		int midY = h / 2;
		g.setColor(IxrabexColor.darkBlue);
		// Only NORTH and SOUTH draw anything, so other directions leave the face empty.
		if (direction == NORTH) {
			g.drawLine(midX - 2, midY + 1, midX + 2, midY + 1);
			g.drawLine(midX - 1, midY, midX + 1, midY);
			g.drawLine(midX, midY, midX, midY - 1);
		}
		else if (direction == SOUTH) {
			g.drawLine(midX - 2, midY - 1, midX + 2, midY - 1);
			g.drawLine(midX - 1, midY, midX + 1, midY);
			g.drawLine(midX, midY, midX, midY + 1);
		}
	}


	/**
	* Paint the buttons background, when it's button is pushed.
	* Draws light blue lines on the top and left and white lines
	* on the bottom and right, then restores the previous color.
	*
	* @param g The <code>Graphics</code> object to paint with.
	* @param w The <code>Graphics</code> object width.
	* @param h The <code>Graphics</code> object height.
	*/
	protected void paintButtonPressed(Graphics2D g, int w, int h) {
		Color oldColor = g.getColor();
		g.setColor(IxrabexColor.lightBlue);
		g.drawLine(1, 1, 1, h - 2);
		g.drawLine(1, 1, w - 2, 1);
		g.setColor(IxrabexColor.white);
		g.drawLine(1, h - 2, w - 2, h - 2);
		g.drawLine(w - 2, 1, w - 2, h - 2);
		g.setColor(oldColor);
	}


	/**
	* Starts the repeat timer while the mouse is pressed and fires an
	* action event on each tick.  After the first tick the delay is
	* shortened; releasing the mouse stops the timer and resets the delay.
	*/
	protected class IncrementButtonHandler extends MouseAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Only the first tick after a press sees 500; later ticks keep 50 ms. The 500 here
			// must match the constructor and mouseReleased.
			if (getTimerDelay() == 500) {
				setTimerDelay(50);
			}
			fireActionPerformed(e);
		}


		public void mousePressed(MouseEvent e) {
			startTimer();
		}


		public void mouseReleased(MouseEvent e) {
			stopTimer();
			// Restoring 500 makes the next press start with the slow first repeat again.
			setTimerDelay(500);
		}

	}

}

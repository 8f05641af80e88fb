/*
 * Shows an undecorated, ownerless splash dialog with the application image on top and a strip
 * below holding a status message, a transfer rate and a progress bar. Callers drive it through
 * setProgressMessage, setTransferRate and the progress bar returned by getProgressBar, which
 * starts out indeterminate. A mouse listener on the image panel lets the user drag the borderless
 * window. An Exit button drawn over the image's top-left corner ends the whole JVM.
 */
package com.ixrabex.ebk;

import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.WinUtil;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.ColorUIResource;

final class EBKSplashScreen extends JDialog {
    
    /**
     * Created in initComponents and handed out by getProgressBar, so callers set its value, range
     * and indeterminate mode directly.
     */
    private JProgressBar progressBar;
    
    private JLabel transferRateLabel;
    
    private JLabel progressLabel;

    EBKSplashScreen() {
        // The Frame cast selects the owner-frame constructor, since a bare null would match
        // several JDialog constructors; with a null owner the dialog has no parent window.
        super((Frame) null, "ixraBexBackupSplashScreen");
        
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Must run before the dialog first becomes displayable. With no title bar, the window can
        // only be moved through the mover attached in initComponents.
        setUndecorated(true);
        initComponents();
    }

    @Override
    public void setVisible(boolean b) {
        // Always-on-top is applied only when showing, after super.setVisible has shown the window;
        // hiding leaves the flag as it was.
        super.setVisible(b);
        if(b) WinUtil.setAlwaysOnTop(this, true);
    }
    
    void setProgressMessage(String msg) {
        progressLabel.setText(msg);
    }
    
    JProgressBar getProgressBar() {
        return progressBar;
    }
    
    /**
     * If either argument is -1 the rate is unknown and the label is blanked; otherwise
     * Str.toTransferRate formats the pair. Only -1 is tested, so other negative values reach the
     * formatter.
     */
    void setTransferRate(long bytesTransferred, long elapsedTime) {
        if(bytesTransferred != -1 && elapsedTime != -1) {
            transferRateLabel.setText(Str.toTransferRate(bytesTransferred,
                    elapsedTime));
        } else {
            transferRateLabel.setText(null);
        }
    }
    
    private void initComponents() {
        ImageIcon icon = EBKIcons.get(EBKIcons.appSplash);
        int width = icon.getIconWidth();
        // The extra 50 pixels of height leave room below the image for the message labels and the
        // progress bar in the south strip.
        int height = icon.getIconHeight() + 50;
        
        // Paints the image at its natural size from the top-left, then a gray rule along its
        // bottom edge that separates it from the strip below.
        JPanel c = new JPanel(new BorderLayout()) {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                int w = icon.getIconWidth();
                int h = icon.getIconHeight();
                
                g.drawImage(icon.getImage(), 0, 0, w, h, null);
                g.setColor(Color.gray);
                g.drawLine(0, h, w, h);
            }
        };
        // One object serves as both listener types because the drag math in mouseDragged needs the
        // press point recorded in mousePressed.
        EBKSplashScreenMover m = new EBKSplashScreenMover(this);
        c.addMouseListener(m);
        c.addMouseMotionListener(m);
        c.setBackground(Color.white);

        
        // These UIManager keys are global and only affect progress bars created afterwards: black
        // text over the unfilled part and white text over the filled part of the painted string.
        UIManager.put("ProgressBar.selectionBackground", new ColorUIResource(
                0, 0, 0));
        UIManager.put("ProgressBar.selectionForeground",
                new ColorUIResource(255, 255, 255));
        progressBar = new JProgressBar();
        progressBar.setForeground(new Color(0, 18, 91));
        // Only the 18-pixel height matters; BorderLayout stretches the south component to the full
        // width of the panel.
        progressBar.setPreferredSize(new Dimension(1, 18));
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(true);
        
        progressLabel = new JLabel();
        progressLabel.setOpaque(false);
        progressLabel.setHorizontalAlignment(JLabel.LEFT);
        
        transferRateLabel = new JLabel();
        transferRateLabel.setOpaque(false);
        transferRateLabel.setHorizontalAlignment(JLabel.RIGHT);
        
        JPanel southPnl = new JPanel(new BorderLayout());
        southPnl.setOpaque(false);
        southPnl.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        southPnl.add(progressLabel, BorderLayout.WEST);
        southPnl.add(transferRateLabel, BorderLayout.EAST);
        // The two labels share one row, and the bar sits below them across the full width.
        southPnl.add(progressBar, BorderLayout.SOUTH);
        
        JButton exitBtn = new JButton("Exit");
        exitBtn.setFocusable(false);
        exitBtn.setFocusPainted(false);
        exitBtn.setBackground(Color.lightGray);
        exitBtn.setToolTipText("Exit");
        Font f = exitBtn.getFont();
        exitBtn.setFont(new Font(f.getFamily(), Font.BOLD, 10));
        exitBtn.setBorder(new ExitButtonBorder());

        Dimension prefSize = exitBtn.getPreferredSize();
        // The button is placed 5 pixels in from the top-left corner at its preferred size, which
        // includes the border's insets around the text.
        exitBtn.setBounds(5, 5, prefSize.width, prefSize.height);
        exitBtn.addActionListener(new ActionListener() {
            // Ends the whole JVM at once, not just this dialog.
            public void actionPerformed(ActionEvent evt) { System.exit(0); }
        });
        
        JPanel p = (JPanel)getContentPane();
        // Added with no constraint, so BorderLayout treats it as center, but the image panel added
        // next takes the center slot. The button therefore keeps its hand-set bounds and, being
        // added first, paints above the panel.
        p.add(exitBtn);
        p.add(c, BorderLayout.CENTER);
        p.add(southPnl, BorderLayout.SOUTH);
        p.setBackground(Color.white);
        p.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
        
        // The window is sized from the icon rather than by pack(), so its width matches the image.
        // Centering has to follow setSize so that it uses the final dimensions.
        setSize(width, height);
        SwingUtility.centerComponent(this);
    }
    
    /**
     * Drags the borderless dialog by its image panel. Event coordinates are relative to the panel,
     * which moves with the window, so each drag event gives the cursor's offset from the original
     * press point.
     */
    private static final class EBKSplashScreenMover extends MouseAdapter
            implements MouseMotionListener {
        
        private final EBKSplashScreen ss;
        
        /**
         * x and y track the window's screen location; lx and ly hold the press point inside the
         * panel.
         */
        int x, y, lx, ly;
        
        private EBKSplashScreenMover(EBKSplashScreen ss) {
            this.ss = ss;
        }
        
        @Override
        public void mousePressed(MouseEvent evt) {
            lx = evt.getX();
            ly = evt.getY();
            Point p = ss.getLocation();
            x = p.x;
            y = p.y;
        }
        
        public void mouseDragged(MouseEvent evt) {
            // Example: window at (100,100), pressed at (10,10). A drag event at (15,12) moves the
            // window to (105,102), which brings the press point back under the cursor.
            x += evt.getX() - lx;
            y += evt.getY() - ly;
            ss.setLocation(x, y);
            ss.repaint();
        }
        
        public void mouseMoved(MouseEvent evt) {}
        
    }
    
    /**
     * Draws a flat two-tone bevel, light on top and left and dark on bottom and right. The colours
     * swap only while the button is both pressed and armed, so it looks sunken just while a
     * release would fire it.
     */
    private static final class ExitButtonBorder extends AbstractBorder {
        
        /**
         * Static and returned directly by the one-argument getBorderInsets, so callers must not
         * change it. Top and bottom are 2 pixels, left and right are 5.
         */
        private static final Insets i = new Insets(2, 5, 2, 5);
        
        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int w,
                int h) {
            // The cast assumes this border is only installed on a JButton.
            ButtonModel bm = ((JButton)c).getModel();
            Color ls, ds;
            if(bm.isPressed() && bm.isArmed()) {
                ls = Color.darkGray;
                ds = Color.white;
            } else {
                ls = Color.white;
                ds = Color.darkGray;
            }
            g.setColor(ls);
            g.drawLine(0, 0, w - 1, 0);
            g.drawLine(0, 0, 0, h - 1);
            g.setColor(ds);
            g.drawLine(0, h - 1, w - 1, h - 1);
            g.drawLine(w - 1, 0, w - 1, h - 1);
        }
        
        @Override
        public Insets getBorderInsets(Component c) {
            return i;
        }
        
        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.left = i.left;
            insets.top = i.top;
            insets.right = i.right;
            insets.bottom = i.bottom;
            
            return insets;
        }
        
    }
    
}

/*
 * Runs a standalone window where the user checks files and folders in a file-system tree rooted at
 * Shell.getRoot() and opens a StorageCalculatorDialog over the checked nodes. The menu bar,
 * toolbar and bottom button each get their own instance of the nested action classes. These reach
 * the frame's tree and owner window through the frame passed to them. Closing the window or
 * choosing Exit ends the whole JVM, and the static help dialog is built on the first Help request
 * and reused afterwards.
 */
package com.ixrabex.ebk;

import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.ebk.dialogs.StorageCalculatorDialog;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.ToolBarButton;
import com.ixrabex.swing.ToolBarSeparator;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.swing.tree.IxrabexTreeModel;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.util.ObjectFilterFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class StorageCalculatorFrame extends JFrame
{
	/**
	 * Shared by every instance of this frame; HelpAction creates it on first use and keeps it for
	 * reuse.
	 */
	private static EBKDialog helpDialog;
	/**
	 * Kept so the anonymous About listener and the nested actions can pass this frame as the owner
	 * of the windows they open.
	 */
	private JFrame thisFrame;
	private CheckBoxTree tree;

	public StorageCalculatorFrame()
	{
		super( Brand.NAME + " Backup Storage Calculator" );

		setIconImage( EBKIcons.get( "app_logo.png" ).getImage() );
		// Closing the window ends the application, the same as the Exit action.
		setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		setJMenuBar( createMenuBar() );
		thisFrame = this;

		IxrabexTreeModel model = new IxrabexTreeModel(
				new FileTreeNode( Shell.getRoot() ), ObjectFilterFactory.createFileFilter() );
		tree = new CheckBoxTree( model );

		JPanel treePane = new JPanel( new BorderLayout( 0, 0 ) );
		treePane.add( new JLabel( "Check the files/folders to calculate" ), BorderLayout.NORTH );
		treePane.add( ComponentFactory.createScrollPane( tree ), BorderLayout.CENTER );
		treePane.setBorder( BorderFactory.createEmptyBorder( 15, 15, 15, 15 ) );

		JPanel contentPane = ( JPanel )getContentPane();
		contentPane.add( createToolBar(), BorderLayout.NORTH );
		contentPane.add( treePane, BorderLayout.CENTER );
		contentPane.add( createButtonPane(), BorderLayout.SOUTH );

		setSize( 510, 350 );
		SwingUtility.centerComponent( this );
	}

	private JPanel createButtonPane()
	{
		JPanel pane = new JPanel( new BorderLayout() );
		pane.add( new JSeparator(), BorderLayout.NORTH );

		JPanel inner = new JPanel();

		JButton calcButton = new JButton( new CalculateAction( this ) );
		// The action carries the calculator icon; removing it here makes the bottom button show
		// text only.
		calcButton.setIcon( null );
		inner.add( calcButton );

		pane.add( inner, BorderLayout.CENTER );
		pane.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 5 ) );

		return pane;
	}

	private JMenuBar createMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		JMenu menu1 = new JMenu( "File" );
		menu1.add( new JMenuItem( new ExitAction() ) );
		menuBar.add( menu1 );
		JMenu menu2 = new JMenu( "Tools" );
		menu2.add( new JMenuItem( new RefreshAction( this ) ) );
		menu2.add( new JMenuItem( new CalculateAction( this ) ) );
		menuBar.add( menu2 );
		JMenu menu3 = new JMenu( "Help" );
		menu3.add( new JMenuItem( new HelpAction( this ) ) );
		menu3.addSeparator();
		JMenuItem aboutMenu = new JMenuItem( "About" );
		aboutMenu.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				new EBKAboutWindow( thisFrame ).setVisible( true );
			}
		} );
		menu3.add( aboutMenu );
		menuBar.add( menu3 );
		return menuBar;
	}

	private JPanel createToolBar()
	{
		JPanel toolBar = new JPanel( new FlowLayout( FlowLayout.LEFT, 0, 0 ) )
		{
			private final Color color = new Color( 116, 121, 136 );

			protected void paintComponent( Graphics g )
			{
				super.paintComponent( g );

				// w and h are the last pixel column and row, so with a height of 26 the dark line
				// is drawn at y 24 and the light one at y 25.
				int w = getWidth() - 1, h = getHeight() - 1;

				// two-tone line along the bottom edge
				g.setColor( color );
				g.drawLine( 0, h - 1, w, h - 1 );
				g.setColor( IxrabexColor.whiteBlue );
				g.drawLine( 0, h, w, h );
			}
		};
		toolBar.add( new ToolBarButton( new ExitAction() ) );
		toolBar.add( new ToolBarSeparator() );
		toolBar.add( new ToolBarButton( new RefreshAction( this ) ) );
		toolBar.add( new ToolBarButton( new CalculateAction( this ) ) );
		toolBar.add( new ToolBarSeparator() );
		toolBar.add( new ToolBarButton( new HelpAction( this ) ) );

		Dimension d = toolBar.getPreferredSize();
		// The two extra pixels of preferred height keep the buttons clear of the two lines painted
		// along the bottom edge.
		d.height += 2;
		toolBar.setPreferredSize( d );
		return toolBar;
	}

	private static class CalculateAction extends AbstractAction
	{
		private final StorageCalculatorFrame frame;

		private CalculateAction( StorageCalculatorFrame frame )
		{
			super( "Calculate", EBKIcons.get( "calculator.png" ) );
			this.frame = frame;
		}

		/**
		 * The checked nodes are read at the moment of the click, so the result follows the tree's
		 * check state at that time.
		 */
		public void actionPerformed( ActionEvent e )
		{
			StorageCalculatorDialog dialog = new StorageCalculatorDialog(
					frame.thisFrame, frame.tree.getCheckedNodes() );
			dialog.setVisible( true );
		}
	}

	private static class RefreshAction extends AbstractAction
	{
		private final StorageCalculatorFrame frame;

		private RefreshAction( StorageCalculatorFrame frame )
		{
			super( "Refresh Files", EBKIcons.get( "refresh.png" ) );
			this.frame = frame;
		}

		public void actionPerformed( ActionEvent e )
		{
			// Replaces the root with a new node for Shell.getRoot(), so the tree is rebuilt from
			// the file system as it is now.
			IxrabexTreeModel model = ( IxrabexTreeModel )frame.tree.getModel();
			model.setRoot( new FileTreeNode( Shell.getRoot() ) );
		}
	}

	private static class ExitAction extends AbstractAction
	{
		private ExitAction()
		{
			super( "Exit", EBKIcons.get( "app_exit.png" ) );
		}

		public void actionPerformed( ActionEvent e )
		{
			// Ends the JVM with status 0, like the frame's close operation.
			System.exit( 0 );
		}
	}

	private static class HelpAction extends AbstractAction
	{
		private final StorageCalculatorFrame frame;

		private HelpAction( StorageCalculatorFrame frame )
		{
			super( "Help", EBKIcons.get( "help.png" ) );
			this.frame = frame;
		}

		public void actionPerformed( ActionEvent e )
		{
			// The dialog and its text are built and packed only once; later requests just center
			// and show it again.
			if( helpDialog == null )
			{
				String body = "This utility was designed to give you an idea of how much storage space your\n" +
						"company will require.  Check the files/folders that you would backup and click\n" +
						"the 'Calculate Checked Files' button.  Depending on the speed of your computer\n" +
						"and the number of files/folders you check, this process could take a while\n" +
						"to complete.  After the calculation is complete, you can print your results or\n" +
						"save them to a file.\n \n" +
						"To include files from other computers on your network, you must have those\n" +
						"computers setup as windows mapped drives or unix mounts.  Depending on your\n" +
						"operating system, this includes but is not limited to windows shares, samba\n" +
						"shares or NFS mounts.";
				helpDialog = new EBKDialog( frame.thisFrame, body, "Help", 1,
						true, EBKIcons.get( "help_32.png" ) );
				helpDialog.setTitle( "Help Topics" );
				helpDialog.pack();
			}

			// Centered over the frame that made this request on every show, even though the
			// dialog's owner is whichever frame first asked for help.
			SwingUtility.centerComponent( frame.thisFrame, helpDialog );
			helpDialog.setVisible( true );
		}
	}
}

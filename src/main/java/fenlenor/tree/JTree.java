/*
 * Lays out and paints a tree with branch lengths as a Swing panel, either rooted (growing in one
 * of four directions, as right-angled elbows or straight links) or unrooted (radial wedges). Each
 * Node gets a Node2D record, kept in a map and created on first use by get2d, which holds its
 * computed position, direction, leaf count, collapse flag and drawing option. paintComponent
 * reruns getCoordinates only when needUpdate is set or the panel size has changed. It then draws
 * the root stub, recursively draws links, branch labels and leaf names with inherited strokes, and
 * finally draws any free text the user placed. Mouse clicks hit-test branches and leaf names
 * against the last computed pixel coordinates and open popups that reroot, collapse, restyle,
 * rotate or rename; each action sets needUpdate as needed and repaints. Printing reuses
 * paintComponent at the page's imageable size.
 */
package fenlenor.tree;

import fenlenor.util.FileUtility;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JTree extends JPanel implements ActionListener,Printable {

  /**
   * Shared borders: loweredBorder is the panel's normal border, and emptyBorder is swapped in
   * while a JPEG is written so the image carries no bevel.
   */
  public final static Border raisedBorder = new BevelBorder(BevelBorder.RAISED);
  public final static Border lightLoweredBorder = new BevelBorder(BevelBorder.LOWERED,Color.white,Color.gray);
  public final static Border loweredBorder = new SoftBevelBorder(BevelBorder.LOWERED);
  public final static Border emptyBorder = BorderFactory.createEmptyBorder();

  /**
   * Used to reset node marks on trees that are not DefaultTree, for midpoint rooting, and for
   * rerooting at a clicked branch.
   */
  protected TreeUtility treeUtil = new TreeUtility();
  protected Tree tree;
  /**
   * Node to Node2D layout records; setTree clears it, get2d fills it lazily, and the flat
   * updateBranch walks all of it.
   */
  protected Map map = new HashMap();
  /**
   * pmenu is rebuilt on every plain click, optionMenu opens on right click, textWrite on double
   * click, and nameMenu when a leaf name is hit.
   */
  final JPopupMenu pmenu = new JPopupMenu();
  final JPopupMenu optionMenu;
  final JPopupMenu textWrite = new JPopupMenu();
  final JPopupMenu nameMenu = new JPopupMenu();
  JTextField typing,typing2;
  JMenuBar menubar;
  JPanel menuBarPanel,fancy;
  JMenu file,edit,action,font,option,help,data;
  JMenuItem printing,pageSetup,saveText,compress;
  JCheckBox boxTree,showBranchLength;
  JButton unroot,clear;
  JProgressBar pbar;
  /**
   * Percentage of nodes visited by the rooted layout; getRootedCoordinates writes it and
   * updateProgress copies it into pbar.
   */
  int progValue=100;

  PopupEventHandler popupEventHandler = new PopupEventHandler();

  /**
   * Blend factor used by trans: 1.0 draws branches at their lengths, 0.0 draws every branch at one
   * fixed length.
   */
  double alpha = 1.0;
  FontMetrics fm;
  /**
   * Growth direction of a rooted tree in degrees; layout and drawing only handle 0, 90, 180 and
   * 270, and rotation steps by 90.
   */
  int rootedDir = 270;
  /**
   * Starting direction in degrees for the radial layout; rotation adds 45 each time.
   */
  double unrootedDir;
  /**
   * root picks the rooted or the radial layout; rectangularTree draws rooted links as elbows and
   * changes only drawing, not coordinates.
   */
  boolean root = true;
  boolean rectangularTree = true;
  /**
   * The setters and popup commands keep at most one of drawBL and drawMut true.
   */
  boolean drawBL = false;
  boolean drawMut = false;

  /**
   * When true, the next paint recomputes all coordinates; getCoordinates clears it as its first
   * effect.
   */
  boolean needUpdate = true;
  /**
   * Size used by the last layout; paintComponent compares it with the current size to detect a
   * resize.
   */
  double width,height;

  /**
   * indicateCompress draws a dot on collapsed nodes, nCompressed counts collapsed nodes, and while
   * uncompressAll is true every layout pass clears all collapse flags.
   */
  boolean indicateCompress = true;
  int nCompressed = 0;
  boolean uncompressAll = true;

  /**
   * Diameter in pixels of the dots for collapsed nodes and for the stub of a displayed subtree:
   * 1.5% of the smaller drawing side, for example 6 for a 400 by 500 panel.
   */
  int ii = 0;
  /**
   * nBranch is the node count from leafsCount; nBranchDone counts the nodes visited by the rooted
   * layout and by drawing.
   */
  int nBranch,nBranchDone;

  /**
   * Node drawn as the root; it differs from the tree's root while only a subtree is shown.
   */
  Node currentRoot;
  double maxBL,minBL;

  /**
   * Next free leaf slot across the growth direction during the rooted layout.
   */
  int next;

  boolean debug = false;

  /**
   * Bounding box of the points collected by update, rebuilt by each scaling pass.
   */
  double minx,miny,maxx,maxy;
  /**
   * Branch labels show at most two decimals, e.g. 3.14159 becomes 3.14.
   */
  DecimalFormat df = new DecimalFormat("###.##");

  String fontName = "Serif";
  String blfont;
  Font namefont;

  int fontStyle = Font.PLAIN;
  int fontSize = 12;
  int blsize = 12;

  Graphics2D g2d;

  /**
   * Last click position, used as the anchor for typed text and to find where on a branch a new
   * root goes.
   */
  double rootx,rooty;

  /**
   * When nonzero and taller than the tree, the layout pads the root branch so the drawing spans
   * this height.
   */
  double maxHeight = 0.0;

  /**
   * Popup labels picked by index in the mouse handler and in PopupEventHandler, so changing their
   * order changes which action a label runs.
   */
  String[] options = {"Draw rooted tree", "Draw unrooted tree", "MidPoint rooting", "Rotating the tree",  "Don't show branch length", "Show branch length","Don't show mutations", "Show mutations","Show the whole tree"} ;
  /**
   * Up to 50 free texts with their pixel positions; a null entry is a free slot.
   */
  String drawString[] = new String[50];
  int atLocationx[] = new int[50];
  int atLocationy[] = new int[50];
  int npaint=0;

  JMenu hightlight;
  JMenu branchOnly;

  /**
   * page keeps the result of Page Setup so Print reuses it.
   */
  PrinterJob printJob;
  boolean printPage;
  PageFormat page;

  boolean allowOptionPopup = true;
  /**
   * Spare parent hung above the real root during a layout that pads the tree to maxHeight.
   */
  Node hiddenRoot = new DefaultNode();

  
  /**
   * Field initializers such as ho, br, fsListener and toWrite run before this body, so the menu
   * builders below can attach those listeners.
   */
  public JTree() {
    this.setPreferredSize(new Dimension(300,300));
    this.setBackground(Color.white);
    this.setBorder(loweredBorder);

    addMouseListener(new MouseEventHandler());

    optionMenu = createOptionMenu();
    hightlight = createHightlightMenu("Draw subtree with",ho);
    branchOnly = createHightlightMenu("Draw this branch with",br);

    createPopupWriter();

    printJob = PrinterJob.getPrinterJob();
    printJob.setPrintable(this);
  }

  /**
   * Same as the no-argument constructor followed by setTree.
   */
  public JTree(Tree newTree) {
    this();
    setTree(newTree);
  }

  /**
   * Clearing the map drops every earlier position, collapse flag and drawing option. A null tree
   * returns before the map is cleared, and paintComponent then draws nothing.
   */
  public void setTree(Tree newTree) {
    tree = newTree;
    if(tree == null) return;

    map.clear();
    map.put(tree.getRoot(),new Node2D());
    currentRoot = tree.getRoot();

    needUpdate = true;
    repaint();
  }

  /**
   * Forces a full relayout; call it after changing the tree's structure or branch lengths from
   * outside this panel.
   */
  public void update() {
    needUpdate = true;
    repaint();
  }

  /**
   * Shows this panel alone in a new frame sized to its preferred size.
   */
  public void display() {
    JFrame frame = new JFrame("Doe's JTree");
    frame.getContentPane().add(this);
    frame.validate();
    frame.pack();
    frame.show();
  }

  /**
   * Built once and cached, so later calls return the same panel with its menu bar on top.
   */
  public JPanel fancyDisplay() {
      if (fancy !=null) {
          return fancy;
      }

      fancy = new JPanel(new BorderLayout());
      menuBarPanel = createMenuBar();
      fancy.add(menuBarPanel, BorderLayout.NORTH);
      fancy.add(this, BorderLayout.CENTER);

      return fancy;
  }
  
  public void setAllowOptionMenu(boolean allow) {
      allowOptionPopup = allow;
  }
  
  public boolean isOptionMenuAllowed() {
      return allowOptionPopup;
  }

  /**
   * Handles the File menu items and the option popup's "Save as JPEG" item.
   */
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    if(cmd == "Exit") System.exit(0);

    if(cmd == "Save as JPEG") {
      // The border is removed only while the image is written and restored afterwards; a cancelled
      // file choice writes nothing.
      setBorder(emptyBorder);

      String fileName = FileUtility.getFileName(null);
      if(fileName != null) FileUtility.writeJPEG(this,fileName);

      setBorder(loweredBorder);

    }

    // The stored page is validated against the new job, or the default page is used when none was
    // set up; cancelling the dialog skips printing.
    if(cmd == "Print") {
    //Print to the printer
      printJob = PrinterJob.getPrinterJob();
      printJob.setPrintable(this);

      if(page == null) {
        page = printJob.defaultPage();
      }
      else {
        page = printJob.validatePage(page);
      }
      printJob.setPrintable(this,page);

      if (printJob.printDialog())
      try {

        printJob.print();

      }
      catch(Exception ex) {ex.printStackTrace();}

    }

    // The setup dialog always starts from the default page, not from the last chosen one.
    if(cmd == "Page Setup") {

      PageFormat a = printJob.defaultPage();
      page = printJob.pageDialog(a);

      page = printJob.validatePage(page);
    }   

  }
  //prints the tree
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {

    // Everything fits on one page, so any index above 0 ends the job.
    if (pageIndex >= 1) {
      return Printable.NO_SUCH_PAGE;
    }

    // Painting goes to the printer's graphics; printPage makes getCoordinates use the imageable
    // size, and needUpdate is set before and after so the screen layout is recomputed at the next
    // normal paint.
    g2d = (Graphics2D)g;
    printPage = true;
    needUpdate = true;

    g2d.translate(pageFormat.getImageableX(),pageFormat.getImageableY());
    g2d.setColor(Color.black);

    paintComponent(g2d);

    printPage = false;
    needUpdate = true;
    return Printable.PAGE_EXISTS;
  }


  public void paintComponent(Graphics g) {

    super.paintComponent(g);

    g2d = (Graphics2D) g;
    // The font is set before fm is read because the layout measures leaf names with fm.
    g2d.setFont(new Font(fontName,fontStyle,fontSize));

    fm = g2d.getFontMetrics();

    // The current root's own drawing option styles the whole drawing, otherwise the default one
    // does.
    cop = get2d(currentRoot).getDrawingOption();
    if(cop == null) cop = def;

    g2d.setStroke(cop.getStroke());
    g2d.setColor(cop.color);

    // A resize since the last layout forces new coordinates.
    if(getSize().getHeight() != height || getSize().getWidth() != width) needUpdate = true;

    if(tree==null) return;

    if(needUpdate) getCoordinates();

    // The stub is drawn first, then the tree below currentRoot, then the free texts on top.
    drawRoot();

    nBranchDone=0;

    drawTree(currentRoot,cop);

    for(int i = 0; i <drawString.length;i++ ) {
      if(drawString[i] != null) {
       g2d.drawString(drawString[i],atLocationx[i],atLocationy[i]);
      }
    }


  }


  /**
   * Draws a stub of 1% of the panel size on the side of the root away from its children, with a
   * dot at its end while a subtree, not the whole tree, is shown.
   */
  void drawRoot() {

    if(!root) return;

    Node2D n2d = get2d(currentRoot);
    int nx = (int) n2d.getX();
    int ny = (int) n2d.getY();

    int rw = (int) (getSize().getWidth() * 0.01);
    int rh = (int) (getSize().getHeight()* 0.01);

    // With direction 0 the children lie to the right, so the stub points left; 90 and 180 mirror
    // this, and 270 puts the children below and the stub above.
    if(rootedDir==0) {
      g2d.drawLine(nx,ny,nx-rw,ny);

      if(currentRoot != tree.getRoot())
	g2d.fillOval(nx-rw-ii/2,ny-ii/2,ii,ii);
    }

    if(rootedDir==90) {

      g2d.drawLine(nx,ny,nx,ny+rh);

      if(currentRoot != tree.getRoot())
	g2d.fillOval(nx-ii/2,ny+rh-ii/2,ii,ii);
    }

    if(rootedDir==180) {
      g2d.drawLine(nx,ny,nx+rw,ny);

      if(currentRoot != tree.getRoot())
        g2d.fillOval(nx+rw-ii/2,ny-ii/2,ii,ii);
    }

    if(rootedDir==270) {

      g2d.drawLine(nx,ny,nx,ny-rh);

      if(currentRoot != tree.getRoot())
        g2d.fillOval(nx-ii/2,ny-rh-ii/2,ii,ii);
    }
  }
  
  /**
   * Copies progValue into pbar every 100 ms; any exception from the update or the sleep is ignored
   * and the loop goes on.
   */
  class updateProgress extends Thread{

    public void run() {
      while(true) {
        try {
          pbar.setValue(progValue);
          sleep(100);
        }catch(Exception e) {}
      }
    }
  }


  /*
   * Set drawing options for a node, return relative thickness
   */
  float setOption(DrawingOption dOption) {

    // Applies a node's stroke and color and returns its relative thickness steps, which push
    // labels clear of thicker lines; a null option changes nothing and returns 0.
    if(dOption != null) {
      g2d.setStroke(dOption.getStroke());
      g2d.setColor(dOption.color);
      return dOption.getRelative();
    }
    else{
      return 0f;
    }
  }

/*
 * Draw the subtree below a node
 */
  void drawTree(Node node,DrawingOption cp) {

    // A node's option that is not branch-only is applied here and stays active for its whole
    // subtree until it is restored to cp after the loop.
    Node2D n2d = get2d(node);
    DrawingOption dp = n2d.getDrawingOption();

    float rel = 0.0f;

    if(dp != null && !dp.applySelfOnly()) rel = setOption(dp);
    
    // Counts every visited node, collapsed ones included.
    nBranchDone++;

    int nx = (int) n2d.getX();
    int ny = (int) n2d.getY();

    int i;

    //draw part of the tree

    if(node.getChildCount()==0 || n2d.isLeaf()) {
      // A collapsed internal node is counted and marked with a dot, and its children are not
      // drawn.
      if(node.getChildCount()>0) {// This is a node that is indeed a tree
        nCompressed++;
        if(indicateCompress) g2d.fillOval(nx-ii/2,ny-ii/2,ii,ii);
      }

      return;
    }


    for(i=0; i<node.getChildCount();i++) {

      Node child = node.getChildAt(i);

      Node2D c = get2d(child);
      DrawingOption dd = c.getDrawingOption();

      // For each child the link is drawn first, then its label, then its name if the child is
      // drawn as a leaf.
      drawLinkBetweenTwoNodes(node,n2d,dp,child,c,dd,rel);

      drawBranchLabels(node,n2d,dp,child,c,dd,cp,rel);
      if((child.getChildCount()==0 || c.isLeaf()) && child.getName()!=null) {
	drawLeafLabel(child,c);
      }

      // Children inherit this node's option, or the one inherited here when this node has none or
      // a branch-only one.
      drawTree(child,(dp==null || dp.applySelfOnly())?cp:dp);
    } // end of for i

    /*
     * restore old options
     */
    if(dp != null && !dp.applySelfOnly()) rel = setOption(cp);
    
  }


/*
 * Draw branch length or number of mutations
 */
  void drawBranchLabels(Node node,Node2D n2d,DrawingOption dp, Node child,Node2D c, DrawingOption dd, DrawingOption cp,float rel) {

      // Undoes a branch-only option that drawLinkBetweenTwoNodes left active, so the label and the
      // next sibling's link use this node's subtree option or the inherited one.
      if(dd != null && dd.applySelfOnly()) setOption((dp != null && !dp.applySelfOnly())?dp:cp);

      // The label value starts as the branch length, is replaced by the mutation count when
      // drawMut is on, and then by the user object (cast to Integer) when drawObj is on and one
      // exists.
      if(drawBL || drawMut||(drawObj&&child.getUserObject()!=null)) {
          double llen = child.getBranch().getLength();

          if(drawMut) llen = child.getBranch().getMutation();
          if(drawObj && child.getUserObject()!=null) llen = ((Integer)child.getUserObject()).intValue();

          // In mutation mode, branches with zero mutations get no label.
          if(!drawMut || child.getBranch().getMutation() != 0) {

	        // In an elbow layout the label sits on the segment along the growth direction: for 0
	        // or 180 from the parent's x to the child at the child's y. Other links get it on the
	        // straight parent-to-child line.
	        if(root && rectangularTree && singleParent(child)) {

  	          if(rootedDir==0||rootedDir==180) {//rooted tree
       	          drawBranchLength(llen,n2d.getX(),c.getY(),c.getX(),c.getY(),rel);
  	          }
  	          else {//270, 90
                drawBranchLength(llen,c.getX(),n2d.getY(),c.getX(),c.getY(),rel);
  	          }
	        }
	        else {
                  drawBranchLength(llen,n2d.getX(),n2d.getY(),c.getX(),c.getY(),rel);
	        }
          }

      }//end of draw branch length


  }

/*
 * Draw the leaf name
 */
  void drawLeafLabel(Node child, Node2D c) {

      // Nodes with a null or empty name get no label.
      if(child.getName()==null || child.getName().equals("")) return;

      int w;
      // Half the difference of ascent and descent centers the text on the node's line.
      int m= (fm.getAscent()-fm.getDescent())/2;
      g2d.translate(c.getX(),c.getY());

      // Directions pointing left (between 90 and 270 degrees) are turned a further half turn so
      // the text stays upright; the name is then drawn ending one "X" width before the node, e.g.
      // spanning -w to -width("X").
      double x = Math.abs(c.getDir() % (2.0*Math.PI));
      if(x > Math.PI/2 && x < 3*Math.PI/2) {

        w = fm.stringWidth("X"+child.getName());
        g2d.rotate(-c.getDir()-Math.PI);
        g2d.drawString(child.getName(),-w,m);
        g2d.rotate(c.getDir()+Math.PI);
      }

      else {

        // Otherwise the name starts one "X" width past the node along its direction.
        w = fm.stringWidth("X");
        fm.stringWidth("X"+child.getName());

        g2d.rotate(-c.getDir());
        g2d.drawString(child.getName(),w,m);
        g2d.rotate(c.getDir());
      }

      // The translation is undone so later drawing uses panel coordinates again.
      g2d.translate(-c.getX(),-c.getY());
  }



/*
 * Draw a line between two node. Can be a complex move if the lineis the only link towards a node.
 */
  void drawLinkBetweenTwoNodes(Node node, Node2D n2d,DrawingOption dp,Node child, Node2D c, DrawingOption dd,float rel) {

    // A branch-only option of the child is applied between the two segments of an elbow, so only
    // the segment along the growth direction shows the child's own style.
    int j,leng;
    int nx = (int) n2d.getX();
    int ny = (int) n2d.getY();

    boolean oval = false;

    if(root && rectangularTree) {
      if(rootedDir == 0 || rootedDir==180) {

         //If this is the child line(hanging of the same line) of another node, skip it and draw a big round thing

	        if(child.getChildCount()==1 && !singleParent(child)) {

             // If the child lies level with the parent and every child of the parent is level with
             // it too (the backward scan finds none that differs, leaving j at -1), an oval is
             // drawn instead of lines: for leng 60, an oval 20 wide and 60 tall whose top is 10
             // above the parent.
             if(ny == (int) c.getY() && node.getChildCount()>1) {//this is a verticle line

	          for(j=node.getChildCount()-1; j>=0; j--) {
		        Node2D cc = get2d(node.getChildAt(j));

		        if(ny == (int) cc.getY()) continue;
			else break;
	          }

	          if(j<0) {
		        leng = (int) c.getX()-nx;
		        g2d.drawOval(nx,ny-leng/6,leng*1/3,leng);
		        oval = true;
	          }
		    }

		    // Otherwise a normal elbow: along the cross axis at the parent's x, then along the
		    // growth direction at the child's y.
		    if(!oval) {//normal
               g2d.drawLine(nx,ny,nx,(int)c.getY());
               if(dd != null && dd.applySelfOnly()) rel = setOption(dd);

               g2d.drawLine(nx,(int)c.getY(),(int)c.getX(),(int)c.getY());
		    }
	      }
	      else {
             g2d.drawLine(nx,ny,nx,(int)c.getY());
             if(dd != null && dd.applySelfOnly()) rel = setOption(dd);

             g2d.drawLine(nx,(int)c.getY(),(int)c.getX(),(int)c.getY());
	      }

	}
	else if(rootedDir == 90 || rootedDir==270) {


	  // The same special case for vertical growth, tested on x instead of y.
	  if(child.getChildCount()==1 && !singleParent(child)) {

             if(nx == (int) c.getX() && node.getChildCount()>1) {//this is a horizotail line
	       for(j=node.getChildCount()-1; j>=0; j--) {
		   Node2D cc = get2d(node.getChildAt(j));

		       if(nx == (int) cc.getX()) continue;
		       else break;
	        }

	        if(j<0) {
		  leng = (int) c.getY()-ny;
		  g2d.drawOval(nx-leng/6,ny,leng*1/3,leng);
		  oval = true;
	        }
	       }
	    // Here the link is a straight slanted line, and the child's name is written along it, on
	    // the side opposite the branch-length labels and three times as far out.
	    if(!oval) {

               g2d.drawLine(nx,ny,(int)c.getX(),(int)c.getY());
               if(dd != null && dd.applySelfOnly()) rel = setOption(dd);

               drawAlongLine(nx,ny,c.getX(),c.getY(),rel,3.0,child.getName());
	    }

	  }//end of normal childCount=1
	  else {

              if(debug) System.out.println("Ready to draw ..."+nx+" "+ny+" "+(int)c.getX());
              // Normal vertical elbow: across at the parent's y, then down or up at the child's x.
              g2d.drawLine(nx,ny,(int)c.getX(),ny);
              if(dd != null && dd.applySelfOnly()) rel = setOption(dd);

              g2d.drawLine((int)c.getX(),ny,(int)c.getX(),(int)c.getY());
	  }
	}
    }//end of rotated tree
    else {

         // Radial or non-elbow links are single straight lines, drawn wholly in the child's
         // branch-only style when it has one.
         if(dd != null && dd.applySelfOnly()) rel = setOption(dd);
         g2d.drawLine(nx,ny,(int)c.getX(),(int)c.getY());
    }


  }

/*
 * Verify is a node is part of the branch
 */
  boolean singleParent(Node node) {
    // Follows a chain of only-children down to the first node without exactly one child. The
    // result is true when that node has at most one parent; for example, in A→B→C, where C has two
    // children and one parent, it is true.
    if(node.getChildCount() == 1) return singleParent(node.getChildAt(0));
    else {
      return (node.getParentCount()>1)?false:true;
    }
  }

/*
 * Draw on the line connecting node1 and node2
 */
  void drawBranchLength(double bl,double x1,double y1,double x2,double y2,float rel) {

    // An up factor of -1 puts the number just above the line, offset by the font descent plus half
    // the line width.
    drawAlongLine(x1,y1,x2,y2,rel,-1.0,df.format(bl));

  }

/*
 * Write somthing on the line connecting node1 and node2
 */
  void drawAlongLine(double x1,double y1,double x2,double y2,float rel,double up,String ss) {

    // A null text draws nothing.
    if(ss==null) return;

    double lx,ly,ll,dir;

    lx = x2-x1;
    // Screen y grows downward, so it is negated to get the visual angle from asin.
    ly = -(y2-y1);

    ll = Math.sqrt(lx*lx+ly*ly);//length of the line

    // A zero-length line has no direction and gets no text; this also avoids dividing by zero.
    if(ll== 0.0) return;

    // asin only gives angles from -90 to 90 degrees, so the text always starts at the leftmost end
    // and reads left to right.
    dir = Math.asin(ly/ll); // angle of the line

    lx = x1; //x1 is on the lhs
    ly = y1;

    // For a line drawn right to left the start point and the angle's sign are swapped; e.g. (0,0)
    // to (30,-40) gives length 50 and angle asin(0.8) ≈ 0.93 rad, tilting the text up along the
    // line.
    if(x2<x1){// x2 is on the lhs
      lx = x2;
      ly = y2;
      dir = -dir;
    }

    g2d.translate(lx,ly);

    g2d.rotate(-dir);
    // The text is centered along the line; its offset from the line uses the default thickness
    // plus rel, scaled by up.
    g2d.drawString(ss,(int) ((ll-fm.stringWidth(ss))/2.0),(int) (up*(fm.getDescent() + (def.getLine() + rel)/2.0f)));
    g2d.rotate(dir);

    g2d.translate(-lx,-ly);
  }

/*
 * Set line thickness
 */
  public void setLineSize(int size) {

    // Every option's stroke width is the default thickness plus its own steps, so this thickens
    // every line at once.
    def.setLine(size);

  }
/*
 * Set the direction of the rooted tree
 */

  public void setTreeDirection(int angle) {

    // The value is read at the next layout, which this setter does not request by itself.
    rootedDir = angle;
  }

  /**
   * Turning branch lengths on turns mutation labels off; turning them off leaves mutations as they
   * were.
   */
  public void showBranchLength(boolean draw) {
    drawBL = draw;

    if(draw) drawMut = false;
  }

  public void showBranchLength() {
    showBranchLength(true);
  }
  /**
   * The mirror of showBranchLength: turning mutations on turns branch lengths off.
   */
  public void showMutation(boolean draw) {
    drawMut = draw;
    if(draw) drawBL = false;
    
  }

  public void showMutation() {
    showMutation(true);
  }


/*
 * Transformation transparameter
 * alpha = 1.0 -> using branch length
 * alpha = 0.0 -> using fixed length
 */

  public void setAlpha(double alpha) {
    // Takes effect at the next layout; for example, alpha 0.5 sets a branch of length 4 with
    // lengths from 1 to 9 to about 0.5·4 + 0.5·4 = 4.
    this.alpha = alpha;
  }


    //draw the object stored by Node.getUserObject() below the branch for rooted tree
  boolean drawObj=false;  
  /**
   * Turning user-object labels on turns both other label kinds off; the objects must be Integers
   * for drawBranchLabels.
   */
  public void setDrawMarkedObject(boolean draw) {
      drawObj = draw;
      if(drawObj) {
          drawMut = false;
          drawBL = false;
      }

  }

  

/*
 * Do the coordinate transformation
 */
  void getCoordinates() {

    // Marks are reset to 0 because the rooted layout uses them to visit each node once; a
    // DefaultTree resets all its nodes, other trees only the shown subtree.
    if(tree instanceof DefaultTree)  ((DefaultTree)tree).markTree(0);
    else treeUtil.markSubtree(0,currentRoot);

    needUpdate = false;

    // While printing, the page's imageable area replaces the panel size.
    if(printPage) {
      width = page.getImageableWidth();
      height= page.getImageableHeight();
    }
    else {
      width = getSize().getWidth();
      height= getSize().getHeight();
    }

    ii = (int) (0.015*Math.min(width,height));
    nCompressed = 0;

    // A shown subtree counts as compressed from the start, which keeps "Show the whole tree" in
    // the popup.
    if(currentRoot != tree.getRoot()) nCompressed = 1;
    // Leaf counts feed the radial wedges, and nBranch feeds the progress percentage.
    updateLeafs();

    // minBL and maxBL must be known before trans is used.
    findLengthRange();

    Node2D r2d = get2d(currentRoot);
    double rootLength = 0.0;

    nBranchDone = 0;

    if(!root) {

      // The radial layout starts at the origin with the full circle of 2π to share among the
      // children.
      r2d.setDir(Math.toRadians(unrootedDir));
      r2d.setAngle(2.0*Math.PI);
      r2d.setX(0.0);
      r2d.setY(0.0);
      getUnrootedCoordinates(currentRoot,r2d);
    }
    else {
      //set the rootheight
      if(maxHeight != 0.0) {
        // If the tree is shorter than maxHeight, the real root is hung under hiddenRoot with its
        // branch temporarily set to the gap, e.g. height 6 and maxHeight 10 give 4; the old length
        // is kept in rootLength.
        double rootheight = tree.height();
        if(debug) System.out.println("MaxHeight set to "+maxHeight+" tree height = "+rootheight);
        if(rootheight < maxHeight) {
          hiddenRoot.clear();
          Node tr = tree.getRoot();
          hiddenRoot.addChild(tr);
          rootLength = tr.getBranch().getLength();
          tr.getBranch().setLength(maxHeight-rootheight);
          tree.setRoot(hiddenRoot);
          currentRoot = hiddenRoot;
          if(debug) System.out.println("hidden root added="+currentRoot);
          r2d = get2d(currentRoot);
          r2d.setX(0.0);
          r2d.setY(0.0);

        }
      }//end of setting rootheight


      // All nodes of a rooted layout share the root's direction, which orients the leaf names.
      if(rootedDir==0) r2d.setDir(0.0);
      if(rootedDir==90) r2d.setDir(0.5*Math.PI);
      if(rootedDir==180) r2d.setDir(Math.PI);
      if(rootedDir==270) r2d.setDir(1.5*Math.PI);

      r2d.setAngle(2.0*Math.PI);

      // Leaf slots restart at 0 for every layout.
      next = 0;
      if(debug) System.out.println("\nNew coordinates ...");
      getRootedCoordinates(currentRoot,r2d);
    }

    double w = width;
    double h = height;

    double xx,yy;

    maxy = -10.0E9;
    maxx = -10.0E9;
    miny = 10.0E9;
    minx = 10.0E9;

    // The first pass measures only node points, in raw layout units.
    updateBranch(currentRoot,true);

    // Factors map the raw box onto 97% of the panel: rooted layouts stretch x and y separately,
    // while radial layouts use the smaller factor for both to keep their shape; e.g. width 400 and
    // x range 10 give 38.8 pixels per unit.
    double xh = h*0.97/(maxy-miny);
    double xw = w*0.97/(maxx-minx);
    double scale = xh<xw?xh:xw;
    double margin = w * 0.02;

    if(debug) System.out.println("minx,maxx="+minx+" "+maxx+" miny,maxy"+miny+" "+maxy+" w, h="+w+" "+h);

    double sx = xw;
    double sy = xh;

    if(!root) {
      sy = scale;
      sx = scale;
    }

    // Up to 20 passes: each shifts and scales from the previous bounds, then measures again
    // including the leaf names, and stops once everything lies more than 3 pixels inside the
    // panel.
    int kk = 0;
    while(kk++ < 20){

        // The old bounds are saved before the reset because adjustXY shifts by them.
        xx = minx;
        yy = maxy;
        double zz = miny; //save old values

        maxy = -10.0E9;
        maxx = -10.0E9;
        miny = 10.0E9;
        minx = 10.0E9;

        // Marks are reset because adjustXY moves each node only while its mark is 0.
        if(tree instanceof DefaultTree)  ((DefaultTree)tree).markTree(0);
        else treeUtil.markSubtree(0,currentRoot);
        adjustXY(currentRoot,kk,xx, yy, zz, sx, sy,margin);

        updateBranch(currentRoot,false);

        if(debug) System.out.println("kk="+kk+" x="+minx+" "+maxx+" w= "+w+" y="+miny+" "+maxy+" h="+h);

        if(minx>3 && miny>3 && maxx<(w-3) && maxy<(h-3)) break;

        // After the first pass only small shrinks follow, stronger along the growth direction
        // where the names stick out.
        if(root) {
          if(rootedDir==0||rootedDir==180) {
            sx = 0.95;
            sy = 0.98;
          }
          else {
            sx = 0.98;
            sy = 0.95;
          }
        }
        else {
          sx = 0.97;
          sy = 0.97;
        }
    }

    // Takes the padding back out: the real root, its branch length and currentRoot are restored.
    if(tree.getRoot() == hiddenRoot) {
      tree.setRoot(hiddenRoot.getChildAt(0));
      tree.getRoot().getBranch().setLength(rootLength);
      hiddenRoot.removeAllChild();
      currentRoot = tree.getRoot();
      if(debug) System.out.println("hidden root removed. New root"+tree.getRoot());
    }


  }

  /**
   * A height of 0 turns padding off.
   */
  public void setHeight(double height) {
    maxHeight = height;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }
/*
 * Do the shift for x on axis
 */

  void adjustXY(Node n, int kk, double xx, double yy, double zz,
     double sx, double sy, double margin) {
    int i;

    // The mark makes sure a node is moved once per pass even when more than one path reaches it.
    if( n.getMark() != 0) return;

    Node2D node = get2d(n);

    if(debug) System.out.println(" Node "+n+" "+(int)node.getX()+" "+(int)node.getY());

    // x' = margin + sx·(x − old minx).
    node.setX(margin + sx*(node.getX() - xx));

    // The first pass flips y into screen direction: with old maxy 5, y 2, sy 40 and margin 8, y' =
    // 8 + 40·3 = 128; later passes only shift by the old miny.
    if(kk == 1)//first time, flip y
      node.setY(margin+ sy*(yy- node.getY()));
    else
      node.setY(margin+ sy*(node.getY() - zz));

    for( i = n.getChildCount() -1 ; i>=0; i--)
       adjustXY(n.getChildAt(i),kk, xx, yy, zz, sx, sy,margin);

    n.setMark(1);
  }



  /**
   * Places leaves at consecutive slots 0, 1, 2, … across the growth direction and each child at
   * its parent's depth plus trans(length) along it, subtracting for 180 and 270. nBranch must
   * already be set by updateLeafs, since it divides the progress value.
   */
  void getRootedCoordinates(Node node, Node2D n2d){

    nBranchDone++;
    
    progValue=nBranchDone*100/nBranch;

    // While uncompressAll is on, every collapse flag is cleared before it is tested.
    if(uncompressAll) n2d.setLeaf(false);

    // A node reached a second time keeps its first position.
    if( node.getMark() != 0) return;

    if(node.getChildCount() == 0  || n2d.isLeaf()) {
      // leaves are spread one unit apart across the tree direction
      if(rootedDir==0 ||rootedDir==180) n2d.setY(next++);
      else  n2d.setX(next++);
    }
    else {
    	double xx = 0;

        for(int i=0; i<node.getChildCount();i++){

            Node child = node.getChildAt(i);
            Node2D c = get2d(child);

            c.setDir(n2d.getDir());
            if(rootedDir==0 ||rootedDir==180) {
              if(rootedDir==0) c.setX(n2d.getX()+trans(child.getBranch().getLength()));
              else c.setX(n2d.getX()-trans(child.getBranch().getLength()));
            }
            else {
              if(rootedDir==90)  c.setY(n2d.getY()+trans(child.getBranch().getLength()));
              else c.setY(n2d.getY()-trans(child.getBranch().getLength()));
            }

            getRootedCoordinates(child,c);
            
            // Children's cross positions are summed for the mean; for example, leaves at 0 and 1
            // put their parent at 0.5.
            if(rootedDir==0 ||rootedDir==180) xx+=c.getY();
            else xx+=c.getX();

        }
        // an internal node sits at the mean position of its children
        if(rootedDir==0 ||rootedDir==180) n2d.setY(xx/node.getChildCount());
        else n2d.setX(xx/node.getChildCount());

    }

    if(debug) System.out.println("nodeEvent="+node.getEventNumber()+" x,y="+n2d.getX()+" "+n2d.getY());
    node.setMark(1);

  }

/*
 * unrooted coordinates
 */
  void getUnrootedCoordinates(Node node, Node2D n2d){

    // Gives each child a wedge of the parent's angle in proportion to its leaf count, points the
    // child at the wedge's middle, and places it trans(length) away; leaf counts must come from
    // updateLeafs first.
    if(uncompressAll) n2d.setLeaf(false);

    if(node.getChildCount() == 0 || n2d.isLeaf()){

      return;
    }

    double xx;

    // Wedges are handed out from one edge of the parent's wedge. For example, with angle 2π,
    // direction 0 and children holding 1 and 3 of 4 leaves, the first gets π/2 at direction 3π/4
    // and the second gets 3π/2 at direction −π/4.
    double start = n2d.getDir() + n2d.getAngle()/2.0;

    for(int i=0; i<node.getChildCount();i++){

      Node child = node.getChildAt(i);
      Node2D c = get2d(child);

      double x = (double) c.getLeafCount()/n2d.getLeafCount();
      c.setAngle(x * n2d.getAngle());

      c.setDir(start - c.getAngle()/2.0);

      xx = trans(child.getBranch().getLength())*Math.cos(c.getDir());
      c.setX(n2d.getX()+xx);

      xx  = trans(child.getBranch().getLength())*Math.sin(c.getDir());
      c.setY(n2d.getY()+xx);

      start -= c.getAngle();

      getUnrootedCoordinates(child,c);

    }
  }


/*
 * Perform branch length transformation
 */
   final static double off = 0.00000001 ;

   double trans(double bl) {
    // alpha·max(bl+off, minBL) + (1−alpha)·(maxBL−minBL)/2; negative lengths are raised to minBL,
    // the smallest non-negative length.
    return alpha*Math.max(bl+off,minBL) + (1.0-alpha)*(maxBL-minBL)/2.0 ;
  }

/*
 * Update branches based on coordinates
 */
  void updateBranch(boolean pointOnly) {

    double x,y;

    // Walks every record in the map, including nodes outside the shown subtree.
    Iterator it = map.entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry es = (Map.Entry) it.next();

      Node2D r2d = (Node2D) es.getValue();


      x = r2d.getX();
      y = r2d.getY();

      update(x,y);

      if(uncompressAll) r2d.setLeaf(false);
      /*
       * Consider leaf name also if there is one
       */
      if(!pointOnly) {
          Node node = (Node) es.getKey();
          // Also counts the far end of the node's name, one "X" wider, along the node's direction.
          int fw = fm.stringWidth("X"+node.getName());

          x  = r2d.getX() + fw*Math.cos(r2d.getDir());
          y  = r2d.getY() -fw*Math.sin(r2d.getDir());

          update(x,y);
      }

    }

  }

  /**
   * Grows the bounding box over the shown subtree only, stopping at collapsed nodes; with
   * pointOnly false the end of each node's name is included.
   */
  void updateBranch(Node node, boolean pointOnly) {
    double x,y;

    Node2D r2d = get2d(node);

    x = r2d.getX();
    y = r2d.getY();

    update(x,y);

    if(!pointOnly) {
        int fw = fm.stringWidth("X"+node.getName());

        x  = r2d.getX() + fw*Math.cos(r2d.getDir());
        // Minus sine because screen y grows downward.
        y  = r2d.getY() -fw*Math.sin(r2d.getDir());

        update(x,y);
    }
    // Clears collapse flags here too while uncompressAll is on.
    if(uncompressAll) r2d.setLeaf(false);

     if(node.getChildCount()==0 || r2d.isLeaf()) {
       return;
     }

     int k = node.getChildCount();
     for(int i=0; i<k;i++) updateBranch(node.getChildAt(i),pointOnly);

  }

  void findLengthRange() {

    // minBL counts only non-negative lengths while maxBL counts all, and off is added to maxBL
    // afterwards.
    minBL = 10.0E9;
    maxBL = -10.0E9;
    minmax(currentRoot);

    maxBL +=off;
  }


  void minmax(Node node) {

    // Nodes without a branch are skipped, but their children are still visited.
    if(node.getBranch() != null) {
      maxBL = Math.max(maxBL,node.getBranch().getLength());
      if(node.getBranch().getLength()>=0)
              minBL = Math.min(minBL,node.getBranch().getLength());
    }

    for(int k=node.getChildCount()-1; k>=0;k--)
      minmax(node.getChildAt(k));

  }

  /**
   * Grows the bounding box to hold (x, y).
   */
  void update(double x, double y) {
    minx = x<minx?x:minx;
    maxx = x>maxx?x:maxx;

    miny = y<miny?y:miny;
    maxy = y>maxy?y:maxy;
  }

  double dist(double x1, double y1, double x2, double y2) {
    return Math.sqrt((x2-x1)*(x2-x1)+(y2-y1)*(y2-y1));
  }

//report the node whose name has been clicked
  Node nameClicked(double x, double y) {

    // Returns the first leaf or collapsed node, in child order, whose name contains the click.
    return findName(currentRoot,x,y);
  }

//check if this 's name has clicked
  Node findName(Node node, double x,double y) {

    double x1,y1,x2,y2;

    if(node == null) return null;
    Node2D n2d = get2d(node);

    // Only nodes drawn as leaves carry names that can be hit; internal nodes pass the search to
    // their children.
    if(node.getChildCount() == 0 || n2d.isLeaf()) {

      // The hit zone runs from one "X" width past the node to the end of "X"+name along its
      // direction, with a tolerance of half the font height.
      int w = fm.stringWidth("X"+node.getName());
      int m = (fm.getAscent()+fm.getDescent())/2;

      int X=fm.stringWidth("X");

      x1 = n2d.getX() + X*Math.cos(n2d.getDir());
      y1 = n2d.getY() -X*Math.sin(n2d.getDir());

      x2 = n2d.getX() + w*Math.cos(n2d.getDir());
      y2 = n2d.getY() -w*Math.sin(n2d.getDir());

      if(isInBox(x,y,x1,y1,x2,y2,m)) return node;
      else return null;
    }
    else
      for(int i=0; i<node.getChildCount();i++){

        Node child = findName(node.getChildAt(i),x,y);
	if(child != null) return child;
      }

    return null;
  }



//report the node whose branch has been clicked
  Node branchClicked(double x, double y) {

    // Returns the child at the lower end of the clicked branch, since that node identifies the
    // branch.
    return findBranch(currentRoot,x,y);
  }


//check if this 's branch has clicked
  Node findBranch(Node node, double x,double y) {

    double x1,y1,x2,y2,d1,d2,d,t,xx;

    if(node == null) return null;
    Node2D n2d = get2d(node);

    int nodeCount = node.getChildCount();
    // Leaves and collapsed nodes have no branches below them.
    if(nodeCount == 0 || n2d.isLeaf()) return null;

    // check if the mouse is roughtly between two nodes, tollerance 2 pixels
    for(int i=nodeCount-1; i>=0;i--) {

      Node child = node.getChildAt(i);
      Node2D c = get2d(child);

      // Box around parent and child, padded by 2 pixels, as a quick first filter.
      x1 = n2d.getX() < c.getX() ? n2d.getX():c.getX();
      x2 = n2d.getX() < c.getX() ? c.getX():n2d.getX();

      y1 = n2d.getY() < c.getY() ? n2d.getY():c.getY();
      y2 = n2d.getY() < c.getY() ? c.getY():n2d.getY();

      if(x> (x1-2) && x < (x2+2) && y> (y1-2) && y<(y2+2)) {

	//calcuulate the ditance ...
	xx = 10.0;
	// For elbows, the distance is the smaller of the distance to the cross segment at the parent
	// and the distance to the segment at the child's level.
	if( root && rectangularTree) {
	    if(rootedDir == 0 || rootedDir==180) {
	      d1 = dist(x,y,n2d.getX(),y);
	      d2 = dist(x,y,x,c.getY());
	    }
	    else {
	      d1 = dist(x,y,x,n2d.getY());
	      d2 = dist(x,y,c.getX(),y);
	    }

	    xx = Math.min(d1,d2);
	}
	else {
	    // Perpendicular distance from the triangle sides: with parent (0,0), child (10,0) and
	    // click (4,2), d1² = 40, d2² = 20, d = 10, so t = 6 and the distance is 2.
	    d1 = dist(x,y,c.getX(),c.getY()); //(x,y) to child
	    d2 = dist(x,y,n2d.getX(),n2d.getY());//(x,y) to parent
	    d = dist(n2d.getX(),n2d.getY(),c.getX(),c.getY());//parent to child

            t = (d*d - d2*d2 + d1*d1)/(2.0*d);

            xx = Math.sqrt(d1*d1 - t*t);
        }

        // A click within 3 pixels selects this branch; otherwise the search continues inside the
        // child's subtree.
        if( xx < 3) return child;
      }

      //recursive ..
      Node cl = findBranch(child,x,y);

      if(cl!= null) return cl;
    }

    return null;
  }

  boolean isInBox(double x,double y, double xx1,double yy1, double xx2,double yy2, double width) {
    double x1 = xx1<xx2?xx1:xx2;
    double x2 = xx1<xx2?xx2:xx1;

    double y1 = yy1<yy2?yy1:yy2;
    double y2 = yy1<yy2?yy2:yy1;

    double d1,d2,d,t,xx,xm,ym;

    // On an axis where the segment has no pixel extent the margin is the given width; otherwise it
    // is 3 pixels.
    xm = (int)(x2-x1)==0?width:3.0;
    ym = (int)(y2-y1)==0?width:3.0;

    if((x > x1-xm  && x < x2+xm) && (y> y1- ym && y<y2+ym)) {

      d1 = dist(x,y,xx1,yy1);
      d2 = dist(x,y,xx2,yy2);
      d = dist(xx1,yy1,xx2,yy2);

      t = (d*d - d2*d2 + d1*d1)/(2.0*d);

      // Same perpendicular distance as in findBranch; the point counts as inside when it is at
      // most width away.
      xx = Math.sqrt(d1*d1 - t*t);
      System.out.println("distance ="+xx+" bound ="+width);

      if(xx <= width) return true;

    }

    return false;
  }


  /*
   * Set number of leafs
   */
   public int updateLeafs() {

     // Returns the leaf count under currentRoot, with collapsed nodes counted as one leaf, and
     // recounts nBranch on the way.
     Node rootNode = currentRoot;
     Node2D r2d = get2d(rootNode);

     nBranch = 0;
     leafsCount(rootNode,r2d);

     return r2d.getLeafCount();

   }

   /**
    * Post-order count: a node's leaf count is the sum of its children's counts.
    */
   void leafsCount(Node node, Node2D n2d) {

     nBranch++;
    if(uncompressAll) n2d.setLeaf(false);

     if(node.getChildCount() == 0 || n2d.isLeaf()){

       n2d.setLeafCount(1);

       return;
     }

     int k = 0;
     for(int i=0; i<node.getChildCount();i++){

       Node2D r2d = get2d(node.getChildAt(i));
       leafsCount(node.getChildAt(i),r2d);
       k += r2d.getLeafCount();
     }

     n2d.setLeafCount(k);

   }


/*
 * Get/Set the drawing coordinates
 */

  Node2D get2d(Node node) {
    // Every node gets a record on first request, so callers never see null, and later calls return
    // the same record.
    Node2D n2d = (Node2D ) map.get(node);
    if(n2d== null) {
      n2d = new Node2D();
      map.put(node,n2d);
    }
    return n2d;
  }

  Collection getAll2d() {
    return map.values();
  }


/*
 * Default drawing option: black color, smallest line,
 */
  final DrawingOption def = new DrawingOption();
  /**
   * Option active at the top of the current paint, taken from currentRoot's record.
   */
  DrawingOption cop = def;

  /**
   * Style for a branch or subtree: color, dash pattern, thickness steps relative to def, and
   * whether it covers only its own branch.
   */
  class DrawingOption implements Serializable{

    /**
     * In the shown code getLine and setLine are only called on def, whose thickness is the base
     * for every stroke.
     */
    private float Thickness = 1.0f;
    private int relative = 0;
    /**
     * A dash of 1 with a gap of 0 draws a solid line.
     */
    private float[] dashed = {1.0f,0.0f};
    private boolean currentOnly = false;
    private BasicStroke stroke = new BasicStroke(1.0f);

    public Color color = Color.black;

    public DrawingOption(){ }


    public void setLine(int thickness) {
      Thickness = thickness;
    }

    public float getLine() {
      return Thickness;
    }

    public int getRelative() {
      return relative;
    }

    public void setDash(float[] dashed) {
      // The pattern is copied, so later changes to the caller's array have no effect.
      this.dashed = dashed.clone();
    }

    /**
     * Steps are not bounded here; setStroke keeps the final width at 1 or more.
     */
    public void thicker() {
       relative++;
    }

    public void thinner() {
       relative--;
    }

    public void applySelfOnly(boolean yes) {
      currentOnly = yes;
    }

    public boolean applySelfOnly() {
      return currentOnly;
    }

    public void defaultLine(){
      Thickness = 1.0f;
      dashed = new float[] {1.0f,0.0f};
      relative = 0;
    }

    public BasicStroke getStroke() {
      // The stroke is rebuilt on every call so a change to def's thickness shows up at once.
      setStroke();
      return stroke;
    }

    void setStroke() {

      float[] dd = dashed.clone();
      float line = def.getLine()+relative;

      // Widths below 0.9 become 1, e.g. def 1 with two thinner steps gives −1, drawn as 1.
      line = (line<0.9)?1f:line;

      // Dash lengths scale with the width so the pattern keeps its proportions: {2,2} at width 3
      // becomes {6,6}.
      for(int i =0; i<dd.length;i++) dd[i] *= line;

      stroke = new BasicStroke(line,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_ROUND,0f,dd,0.f);
    }
  }// end of Drawing Option class



/*
 * Store the nodes coordinates
 */
  class Node2D implements Serializable {
    /**
     * x and y hold raw layout units until adjustXY turns them into pixels.
     */
    private double x;
    private double y;
    /**
     * angle is the wedge a node owns in the radial layout; dir is its direction in radians, used
     * to orient names.
     */
    private double angle;
    private double dir;
    private int nLeafs;
    /**
     * True marks a collapsed node that is laid out and drawn as a leaf.
     */
    private boolean leaf;
    /**
     * Null means the node inherits the style from above.
     */
    private DrawingOption dp;

    public Node2D(){
    }


    public double getX(){ return x; }
    public double getY(){ return y; }
    public void setX(double x){ this.x = x; }
    public void setY(double y){ this.y = y; }

    public void setAngle(double angle){ this.angle = angle; }
    public double getAngle(){ return angle; }

    public void setDir(double dir){ this.dir = dir; }
    public double getDir(){ return dir; }


    public void setLeaf(boolean leaf) { this.leaf = leaf;}
    public boolean isLeaf() { return leaf;}

    public void setLeafCount(int k){ nLeafs = k; }
    public int getLeafCount(){ return nLeafs; }

    public void setDrawingOption(DrawingOption dOption) { dp = dOption;}
    public DrawingOption getDrawingOption() { return dp;}
    
    public void print(){

      String ss = " Leafs="+this.getLeafCount()+" (x,y)="+this.getX()+" "+this.getY() +" leafs="+this.isLeaf();
      System.out.println(ss);
    }

  }

  /**
   * Node chosen by the last click, shared by the mouse handler and all menu handlers.
   */
  Node nodeClicked = null;

  class MouseEventHandler extends MouseAdapter implements Serializable{

    /**
     * Checks run in order: double click, then right button, then a branch hit, then a name hit,
     * and otherwise the general menu opens.
     */
    public void mouseClicked(MouseEvent e) {
      // Stored first so a double-click text is placed at the click.
      rootx = e.getX();
      rooty = e.getY();

      if(e.getClickCount()==2) {
        textWrite.show(e.getComponent(),e.getX(),e.getY());
        return;
      }else if (SwingUtilities.isRightMouseButton(e)) {
          if(allowOptionPopup)
        	optionMenu.show(e.getComponent(),e.getX(),e.getY());
        return;
      }

      pmenu.setLabel(null);
      nodeClicked = branchClicked(e.getX(),e.getY());
      if(nodeClicked !=null) {

        rootx = e.getX();
        rooty = e.getY();

        Node2D n2d = get2d(nodeClicked);
        pmenu.removeAll();

        addToPop("Place the root here");
        // Only nodes with more than one child offer structural and style changes; a collapsed one
        // offers to be shown again.
        if(nodeClicked.getChildCount() > 1) {
          if(!n2d.isLeaf()) {
    	     addToPop("Flip childs");
             addToPop("Don't show this subtree");
             addToPop("Show only this subtree");

             pmenu.add(hightlight);
             pmenu.add(branchOnly);
          }
          else {
    	    addToPop("Show this subtree");
          }
        } // if this is an internal node, the flexibity to flip or no respond to a single branch
        pmenu.show(e.getComponent(),e.getX(),e.getY());
        return;
      }

      nodeClicked = nameClicked(e.getX(),e.getY());
      if(nodeClicked !=null) {
          System.out.println("node clicked ="+nodeClicked.getName());

    	  typing2.setText(nodeClicked.getName());
          nameMenu.show(e.getComponent(),e.getX(),e.getY());
          return;
      }

      // The general menu offers whichever choice is the opposite of the current setting.
      pmenu.removeAll();
      addToPop(options[3]);//rotating the trees

      if(root) addToPop(options[1]);//traditional unrooted tree
      if(!root) addToPop(options[0]);//rooted under current root

      addToPop(options[2]);//midpoint rooting

      if(drawBL) addToPop(options[4]);
      if(!drawBL) addToPop(options[5]);

      if(drawMut) addToPop(options[6]);// draw mutation
      if(!drawMut) addToPop(options[7]);

      // Offered only while something is collapsed or a subtree is shown.
      if(nCompressed >0) addToPop(options[8]);

      pmenu.show(e.getComponent(),e.getX(),e.getY());

    }
  }

  void addToPop(String text) {

    // Items added here run PopupEventHandler, which dispatches on the item's text.
    JMenuItem mi = pmenu.add(text);
    mi.addActionListener(popupEventHandler);
  }

/*
 * Create a submenu for changing the drawing options of a branch or subtree
 */
 JMenu createHightlightMenu(String label, ActionListener listener) {
     // The labels are the exact commands compared by both highlight handlers.
     JMenu hightlight = new JMenu(label);

     addToMenu("Same options as parent branch",hightlight,listener);

     addToMenu("Red color",hightlight,listener);
     addToMenu("Blue color",hightlight,listener);
     addToMenu("Green color",hightlight,listener);
     addToMenu("Black color",hightlight,listener);

     addToMenu("Default line",hightlight,listener);
     addToMenu("Thicker line",hightlight,listener);
     addToMenu("Thinner line",hightlight,listener);
     addToMenu("Dashed line 1",hightlight,listener);
     addToMenu("Dashed line 2",hightlight,listener);
     
     return hightlight;
 }

 void addToMenu(String label, JMenu menu, ActionListener listener) {
    JMenuItem mm = menu.add(label);
    mm.addActionListener(listener);
  }

   /**
    * Handler whose options style only the clicked branch.
    */
   HightlightOption2 br = new HightlightOption2();
   class HightlightOption2 implements ActionListener,Serializable{

    public void actionPerformed(ActionEvent e) {

      Node2D n2d = get2d(nodeClicked);
      String cmd = e.getActionCommand();

      // Removing the option makes the branch inherit the style from above again.
      if(cmd == "Same options as parent branch") {

        n2d.setDrawingOption(null);
        repaint();
        return;

      }

     // An existing option is edited in place, so repeated Thicker clicks add up; otherwise a black
     // default option is started.
     DrawingOption dp = n2d.getDrawingOption();
     if(dp == null) dp = new DrawingOption();

      if(cmd  == "Black color") dp.color = Color.black;
      if(cmd  == "Red color") dp.color = Color.red;
      if(cmd  == "Blue color") dp.color = Color.blue;
      if(cmd  == "Green color") dp.color = Color.green;

      if(cmd == "Default line") dp.defaultLine();
      if(cmd == "Thicker line") dp.thicker();
      if(cmd == "Thinner line") dp.thinner();

      if(cmd == "Dashed line 1") dp.setDash(new float[] { 2f,2f });
      if(cmd == "Dashed line 2") dp.setDash(new float[] { 3f,2f,1f,2f });

      // Marked branch-only, so it styles the link above this node and is not passed down to the
      // subtree.
      dp.applySelfOnly(true);

      n2d.setDrawingOption(dp);
      repaint();

    }
  }


/*
 * Handling the hightlight submenu
 */
  HightlightOption ho = new HightlightOption();
  class HightlightOption implements ActionListener,Serializable{

    public void actionPerformed(ActionEvent e) {

      Node2D n2d = get2d(nodeClicked);
      String cmd = e.getActionCommand();

      if(cmd == "Same options as parent branch") {

        n2d.setDrawingOption(null);
        repaint();
        return;

      }

     DrawingOption dp = n2d.getDrawingOption();
     if(dp == null) dp = new DrawingOption();

      if(cmd  == "Black color") dp.color = Color.black;
      if(cmd  == "Red color") dp.color = Color.red;
      if(cmd  == "Blue color") dp.color = Color.blue;
      if(cmd  == "Green color") dp.color = Color.green;

      if(cmd == "Default line") dp.defaultLine();
      if(cmd == "Thicker line") dp.thicker();
      if(cmd == "Thinner line") dp.thinner();

      if(cmd == "Dashed line 1") dp.setDash(new float[] { 2f,2f });
      if(cmd == "Dashed line 2") dp.setDash(new float[] { 3f,2f,1f,2f });

      // Not branch-only, so drawTree applies it to every link below and passes it to the children.
      dp.applySelfOnly(false);

      n2d.setDrawingOption(dp);
      repaint();
    }
  }

  JPanel createMenuBar() {

      JPanel mp = createHorizontalPanel(false);
      
      JMenuBar menuBar = new JMenuBar();
      file = menuBar.add(new JMenu("File"));
      file.setMnemonic('F');

      // File items are handled by this panel's actionPerformed.
      JMenuItem mi = file.add(new JMenuItem("Save as JPEG"));
      mi.addActionListener(this);

      pageSetup = file.add(new JMenuItem("Page Setup"));
      pageSetup.addActionListener(this);

      printing = file.add(new JMenuItem("Print"));
      printing.addActionListener(this);

      file.addSeparator();

      mi = file.add(new JMenuItem("Exit"));
      mi.addActionListener(this);

      font = menuBar.add(new JMenu("Font"));
      font.setMargin(new Insets(1,1,1,1));
      font.setMnemonic('F');

      JMenu fontstyle,fontsize,fontlist;

      fontlist = (JMenu) font.add(new JMenu("Available fonts"));

      GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
      String[] envfonts = gEnv.getAvailableFontFamilyNames();
      JMenu more = fontlist;
      for(int i=0; i<envfonts.length;i++) {

        // Fonts are split into nested "More ..." menus: 29 at the first level, then 30 per level;
        // e.g. 70 fonts give 29, 30 and 11.
        if((i+1)%30== 0) more = (JMenu) more.add(new JMenu("More ..."));

        mi = more.add(new JMenuItem(envfonts[i]));
        mi.addActionListener(this);
      }

      fontstyle = (JMenu) font.add(new JMenu("Style"));

      mi = fontstyle.add(new JMenuItem("Plain"));
      mi.addActionListener(this);
      mi = fontstyle.add(new JMenuItem("Italic"));
      mi.addActionListener(this);

      mi = fontstyle.add(new JMenuItem("Bold"));
      mi.addActionListener(this);
      mi = fontstyle.add(new JMenuItem("BoldItalic"));
      mi.addActionListener(this);

      fontsize = (JMenu) font.add(new JMenu("Size for names"));
      int[] fs = {5,8,10,12,14,16,20,25};
      for(int i=0; i<fs.length;i++) {

        JMenuItem ff = fontsize.add(new JMenuItem(""+fs[i]));
        ff.addActionListener(this);
      }

      JMenu branch = menuBar.add(new JMenu("Branch"));
      branch.setMargin(new Insets(1,1,1,1));
      branch.setMnemonic('B');

      JCheckBox showbl = new JCheckBox("Draw branch length");
      showbl.addActionListener(this);
      branch.add(showbl);

      JMenu bs = (JMenu) branch.add(new JMenu("Drawing option"));

      JPanel line = createVerticalPanel(false);
      line.setBorder(new TitledBorder(new EtchedBorder(),"Thickness"));
      line.setPreferredSize(new Dimension(110,70));
      line.setMaximumSize(new Dimension(110,70));

      // Thickness slider from 1 to 5, starting at 1.
      final JSlider lsize = new JSlider(0,1,5,1);
      lsize.setPaintTicks(true);
      lsize.setMinorTickSpacing(1);
      lsize.setMajorTickSpacing(2);
      lsize.setPaintLabels(true);
      line.add(lsize);

      JPanel bb= createVerticalPanel(false);
      bb.setBorder(new TitledBorder(new EtchedBorder(),"Branch alpha"));
      bb.setPreferredSize(new Dimension(110,70));
      bb.setMaximumSize(new Dimension(110,70));

      final JSlider fsize = new JSlider(0,0,100,100);
      fsize.setPaintTicks(true);
      fsize.setMinorTickSpacing(10);
      fsize.setMajorTickSpacing(50);
      fsize.setPaintLabels(true);
      fsize.addChangeListener(new ChangeListener(){
        public void stateChanged(ChangeEvent evt){
          // Maps 0 to 100 onto alpha 0 to 1 and forces a relayout because trans changes.
          alpha = 0.01*fsize.getValue();
          needUpdate = true;
          repaint();
        }
      });
      bb.add(fsize);

      bs.add(line);
      bs.add(bb);

      action = menuBar.add(new JMenu("Action"));
      action.setMargin(new Insets(1,1,1,1));
      action.setMnemonic('A');

      // These labels equal entries of options and are handled by PopupEventHandler.
      addToMenu(action,"Rotating the tree");
      addToMenu(action,"Draw unrooted tree");
      addToMenu(action,"Draw rooted tree");
      addToMenu(action,"MidPoint rooting");

      JCheckBox boxTree = new JCheckBox("Box tree");
      boxTree.addActionListener(this);
      action.add(boxTree);

      help = menuBar.add(new JMenu("Help"));
      help.setMnemonic('H');

        JPanel menu = createHorizontalPanel(false);
        menu.add(menuBar);

        mp.add(menu);
        return mp;
  }

  // add the named menu command, handled as the popup menu's
  void addToMenu(JMenu menu, String label) {
    // Attaches popupEventHandler, so the item's text is dispatched as a popup command.
    JMenuItem mi = menu.add(label);
    mi.addActionListener(popupEventHandler);
  }

  JPopupMenu createOptionMenu() {
    JPopupMenu optionMenu = new JPopupMenu("Options");

	// option menu contains submenu containing line options
    JMenu line = new JMenu("Line option");
    final JPanel ls = createVerticalPanel(false);
    ls.setBorder(new TitledBorder(new EtchedBorder(),"Thickness"));
    ls.setPreferredSize(new Dimension(110,40));
    final JSlider lsize = new JSlider(0,1,5,1);
    lsize.setPreferredSize(new Dimension(100,40));
      lsize.setSnapToTicks(true);
      lsize.addChangeListener(new ChangeListener(){
        public void stateChanged(ChangeEvent evt){
          // Sets the base thickness for every stroke; only a repaint is needed since coordinates
          // do not change.
          def.setLine(lsize.getValue());
          repaint();
        }
      });
    ls.add(lsize);

    final JPanel branch = createVerticalPanel(false);
    branch.setToolTipText("Determine how long a branch is drawn");
    branch.setBorder(new TitledBorder(new EtchedBorder(),"Branch alpha"));
    branch.setPreferredSize(new Dimension(110,40));

    final JSlider fsize = new JSlider(0,0,10,10);
    fsize.setPreferredSize(new Dimension(100,40));
      fsize.setPaintLabels(true);
      fsize.setSnapToTicks(true);
    fsize.addChangeListener(new ChangeListener(){
        public void stateChanged(ChangeEvent evt){
          needUpdate = true;
          
          // Slider steps 0 to 10 map to alpha 0 to 1 in tenths.
          alpha = 0.1* fsize.getValue();
          repaint();
        }
      });
    branch.add(fsize);

    line.add(branch);
    line.add(ls);

    final JCheckBox boxTree = new JCheckBox("Box tree",rectangularTree);
    boxTree.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // Only a repaint follows because the elbow style changes drawing, not coordinates.
        rectangularTree = boxTree.isSelected();
        repaint();
      }
    });

    JMenuItem mm = optionMenu.add("Save as JPEG");
    mm.addActionListener(this);

    optionMenu.add(line);
    optionMenu.add(boxTree);

    JMenu fontsize = new JMenu("Font Size");
    fontsize.setMargin(new Insets(1,1,1,1));
    int[] fs = {5,6,7,8,9,10,11,12,14,16,20};
    for(int i=0; i<fs.length;i++) {

        JMenuItem ff = fontsize.add(new JMenuItem(""+fs[i]));
        ff.addActionListener(fsListener);
    }

    optionMenu.add(fontsize);

    return optionMenu;

  }


  /*
   * Change the font size of names
   */
  class FontSize implements ActionListener,Serializable{
    /**
     * Name widths change the bounds the layout fits, so a relayout is forced.
     */
    public void actionPerformed(ActionEvent e) {
      fontSize = Integer.parseInt(e.getActionCommand());
      needUpdate = true;
      repaint();
    }
  }
  FontSize fsListener = new FontSize();

  class alphaSelection implements ActionListener,Serializable{
    public void actionPerformed(ActionEvent e) {
      // The command is read as a whole percentage, e.g. "50" gives 0.5.
      alpha = 0.01*(Integer.parseInt(e.getActionCommand()));
      repaint();
    }
  }


  /*
   * Handler for the option menu
   */
  class OptionMenuHandler implements ActionListener,Serializable{
    public void actionPerformed(ActionEvent e) {
      e.getActionCommand();
    }
  }

/*
 * Handling event from the popup menu
 */
  class PopupEventHandler implements ActionListener,Serializable{


    public void actionPerformed(ActionEvent e) {

      Node2D n2d = get2d(nodeClicked);
      String cmd = e.getActionCommand();

      System.out.println("command="+cmd);

      // Moves the first child to the end: children A, B, C become B, C, A; two children simply
      // swap.
      if(cmd == "Flip childs") {

        Node child  = nodeClicked.removeChild(0);

        nodeClicked.addChild(child);

        needUpdate=true;
        repaint();
        return;
      }

      if(cmd == "Don't show this subtree") {

        // Collapses this node; uncompressAll is cleared so the layout keeps the flag.
        n2d.setLeaf(true);
        uncompressAll = false;

        needUpdate=true;
        repaint();
        return;
      }

      if(cmd == "Show only this subtree") {
        // The clicked node becomes the drawn root, and its parent's record is flagged as
        // collapsed.
        currentRoot = nodeClicked;

        Node2D parentN2d = get2d(nodeClicked.getParent());
        parentN2d.setLeaf(true);
        uncompressAll = false;

        needUpdate=true;
        repaint();
        return;
      }

      if(cmd == "Show this subtree") {
        // Expands only this node; other collapsed nodes stay collapsed since uncompressAll stays
        // false.
        n2d.setLeaf(false);

        needUpdate=true;
        repaint();
        return;
      }

      if(cmd == "Show the whole tree") {

        // Back to the tree's root; all collapse flags are cleared during the next layout.
        currentRoot = tree.getRoot();
        uncompressAll = true;

        needUpdate=true;
        repaint();
        return;
      }

      if(cmd == options[0]) {
        root = true;
        needUpdate=true;

        repaint();
        return;
      }

      if(cmd == options[1]) {
        root = false;
        needUpdate=true;

        repaint();
        return;
      }

      if(cmd == options[2]) {
        root = true;

        // The tree itself is rerooted, and the drawing follows its new root.
        treeUtil.rootAtMidPoint(tree);
        currentRoot = tree.getRoot();

        needUpdate=true;

        repaint();
        return;
      }

      if(cmd == options[3]) {
        // Rooted trees turn 90 degrees per step (270 wraps to 0), radial ones 45.
        if(root)
          rootedDir = (rootedDir + 90)%360;
        else
          unrootedDir = (unrootedDir + 45)%360;

        needUpdate=true;

        repaint();
        return;
      }

      // Label changes do not move nodes, so only a repaint follows.
      if(cmd == options[4]) {
        drawBL=false;

        repaint();
        return;
      }

      if(cmd == options[5]) {
        drawBL=true;
        drawMut = false;

        repaint();
        return;
      }

      if(cmd == options[6]) {
        drawMut=false;

        repaint();
        return;
      }

      if(cmd == options[7]) {
        drawMut=true;
        drawBL = false;

        repaint();
        return;
      }


      if(cmd == "Place the root here") {

        // x is the on-screen distance from the click to the child, and y is the on-screen branch
        // length (for elbows, only the segment along the growth direction).
        double x = dist(rootx,rooty,n2d.getX(),n2d.getY());
        Node parent = nodeClicked.getParent();
        Node2D parentN2d = get2d(parent);

        double y = dist(n2d.getX(),n2d.getY(),parentN2d.getX(),parentN2d.getY());

         if( root && rectangularTree) {
            if(rootedDir == 0 || rootedDir==180) {

               y = dist(parentN2d.getX(),n2d.getY(),n2d.getX(),n2d.getY());
            }
            else {

	        y = dist(n2d.getX(),parentN2d.getY(),n2d.getX(),n2d.getY());
            }
	 }

         // The new root's offset is the clicked fraction of the branch length: a click 30 pixels
         // from the child on a 120-pixel branch of length 2.0 gives 0.5.
         double rootOffset = x/y*nodeClicked.getBranch().getLength();

         treeUtil.setRootAt(tree, nodeClicked,rootOffset);
         currentRoot = tree.getRoot();

         root = true;
         needUpdate = true;

         repaint();
         return;

      }

      JOptionPane.showMessageDialog(getRootPane(),"What ?"+e.getActionCommand()+"? You must be crazy!");

      repaint();
    }

  }

  /*
   * Creating the popup menu for writing texts on the tree
   */
  void createPopupWriter() {

    // Both popups use toWrite; their OK buttons are told apart by action command.
    JLabel lb = new JLabel("Typing in what you want to put at the position");
    lb.setAlignmentX(0.5f);

    typing = new JTextField(1);
    typing.setAlignmentX(0.5f);

    JButton ok = new JButton("OK");
    ok.setAlignmentX(0.5f);
    ok.setActionCommand("typing text");
    ok.addActionListener(toWrite);

    textWrite.add(lb);
    textWrite.add(typing);
    textWrite.add(ok);

    lb = new JLabel("Chang the name to:");
    lb.setAlignmentX(0.5f);

    typing2 = new JTextField(1);
    typing2.setAlignmentX(0.5f);

    ok = new JButton("OK");
    ok.setAlignmentX(0.5f);
    ok.setActionCommand("nameChanged");
    ok.addActionListener(toWrite);

    nameMenu.add(lb);
    nameMenu.add(typing2);
    nameMenu.add(ok);
  }

  class popupWrite implements ActionListener,Serializable{

    public void actionPerformed(ActionEvent e) {

      // Any command other than a name change places text in the first free of the 50 slots at the
      // last click; when all are used, the text is not stored.
      if(e.getActionCommand() != "nameChanged") {
        String tt = typing.getText();

        for(int i = 0; i <drawString.length;i++ ) {
          if(drawString[i] == null) {

            drawString[i] = tt;
            atLocationx[i] = (int) rootx;
            atLocationy[i] = (int) rooty;
            break;
          }
        }

        textWrite.setVisible(false);
        typing.setText("");

        repaint();
        return;
      }

      // Renames the node whose name was clicked.
      nodeClicked.setName(typing2.getText());
      nameMenu.setVisible(false);

      repaint();
    }
  }
  popupWrite toWrite = new popupWrite();


  /*
   * Utility to create panel containing buttons
   */
    public static JPanel createHorizontalPanel(boolean threeD) {

     // Lays children out left to right, with an optional lowered border.
     JPanel p = new JPanel();

     p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

     if (threeD) p.setBorder(loweredBorder);

     return p;
    }

  /*
   * Utility to create panel containing buttons
   */
    public static JPanel createVerticalPanel(boolean threeD) {

     JPanel p = new JPanel();

     p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

     // Zero alignment lines the panel up at the left and top inside other box layouts.
     p.setAlignmentX(0.0f);
     p.setAlignmentY(0.0f);

     if (threeD) p.setBorder(loweredBorder);

     return p;
    }

    public static void main(String[] args) {

      int nseq = 4;
      double theta=1.0;

      JFrame frame = new JFrame("Doe's JTree");

      if(args.length>0) nseq = Integer.parseInt(args[0]);

      if(args.length>1) theta = Double.parseDouble(args[1]);

      DefaultTree defaultTree = new DefaultTree();
      int index;

      ArrayList alist = new ArrayList();
      Node anode = new DefaultNode("a0");

      defaultTree.setRoot(anode);
      alist.add(anode);

      for(int i=0; i< nseq-1; i++) {

        // A random current leaf is removed from the list and split into two new leaves with random
        // lengths below 10, so n leaves take n−1 splits and get names a1 to a(2n−2).
        index = (int) (alist.size()*Math.random());
        Node leftNode = new DefaultNode("a"+(2*i+1));
	Branch branch  = leftNode.getBranch();

	branch.setLength(10.0*Math.random());

	Node rightNode = new DefaultNode("a"+(2*(i+1)));
	branch = rightNode.getBranch();

	branch.setLength(10.0*Math.random());

      	Node parent = (Node) alist.remove(index);

	parent.addChild(leftNode);
	parent.addChild(rightNode);

	alist.add(leftNode);
	alist.add(rightNode);

      }

      JTree jtree = new JTree();

      jtree.setTreeDirection(270);
      jtree.setLineSize(2);

      jtree.setTree(defaultTree);

      jtree.display();

    }


}

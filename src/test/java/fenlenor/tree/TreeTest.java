/*
 * Tests the tree classes and the JTree window without a display. Trees, built by hand through abc
 * or simulated, are painted into a 400 by 300 image and judged by the count and spread of black
 * pixels. Rerooting, midpoint rooting, rotation, per-branch style, a raised height and printing
 * are driven through JTree's fields, menu items and listeners. After rerooting, the leaf distances
 * must be unchanged. Further tests cover size bookkeeping in DefaultTree, parent links, and
 * reading Newick and PAUP-style files through TreeReader.
 */
package fenlenor.tree;

import static org.junit.Assert.*;

import fenlenor.parameter.SampleSize;
import fenlenor.process.SimpleFenlenor;
import fenlenor.util.TreeReader;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import fenlenor.analysis.StatisticsTest;
import org.junit.Test;

public class TreeTest {

	@BeforeClass
	public static void headless() {
		System.setProperty("java.awt.headless", "true");
	}

	/** Paints the window into an image; returns {black pixels, x extent, y extent} inside the border. */
	static int[] paint(JTree jt) {
		BufferedImage im = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		jt.setSize(400, 300);
		jt.paint(g);
		g.dispose();
		// Bounds start inverted so the first black pixel sets them, and a 5-pixel margin on each
		// side is skipped.
		int n = 0, x0 = 400, x1 = 0, y0 = 300, y1 = 0;
		for (int x = 5; x < 395; x++)
			for (int y = 5; y < 295; y++)
				if ((im.getRGB(x, y) & 0xffffff) == 0) {
					n++;
					x0 = Math.min(x0, x); x1 = Math.max(x1, x);
					y0 = Math.min(y0, y); y1 = Math.max(y1, y);
				}
		// With no black pixel the extents come out negative, x1 - x0 = -400 and y1 - y0 = -300.
		return new int[] {n, x1 - x0, y1 - y0};
	}

	static void assertFills(JTree jt) {
		int[] p = paint(jt);
		// Over 100 black pixels spanning more than 200 by 150 means the drawing covers much of the
		// 390 by 290 inner area.
		assertTrue(p[0] > 100 && p[1] > 200 && p[2] > 150);
	}

	static Node leaf(Node parent, String name, double length) {
		Node n = new DefaultNode(name);
		n.getBranch().setLength(length);
		parent.addChild(n);
		return n;
	}

	/** ((B:2,C:5)X:1,A:3); leaf distances A-B 6, A-C 9, B-C 7. */
	static Node[] abc() {
		Node r = new DefaultNode("R");
		Node a = leaf(r, "A", 3), x = leaf(r, "X", 1);
		// Nodes are returned in order A, B, C, X, R, so n[0], n[1] and n[2] are the leaves used by
		// assertDistances.
		return new Node[] {a, leaf(x, "B", 2), leaf(x, "C", 5), x, r};
	}

	static void assertDistances(Node[] n, double ab, double ac, double bc) {
		TreeUtility u = new TreeUtility();
		assertEquals(ab, u.distanceFromTree(n[0], n[1]), 1e-9);
		assertEquals(ac, u.distanceFromTree(n[0], n[2]), 1e-9);
		assertEquals(bc, u.distanceFromTree(n[1], n[2]), 1e-9);
	}

	/** Sizes are counted right after setRoot, after clear(), and after a change flagged with
	 * setUpdateSize even when leafSize was asked first. */
	@Test
	public void sizesAfterSetRootClearAndLeafSize() {
		Node[] n = abc();
		DefaultTree t = new DefaultTree(n[4]);
		// The five nodes are R, A, X, B and C.
		assertEquals(5, t.size());
		// Two new leaves under A make the leaves D, E, B and C, four in all, since A is no longer
		// a leaf.
		leaf(n[0], "D", 1);
		leaf(n[0], "E", 1);
		t.setUpdateSize(true);
		assertEquals(4, t.leafSize());
		assertEquals(4, t.leafCount());
		t.clear();
		assertEquals(0, t.size());
		assertEquals(0, t.leafSize());
	}

	/** A new parent takes the old one's place on both sides of the link, and other parents stay. */
	@Test
	public void setParentReplacesTheLinkOnBothSides() {
		Node c = new DefaultNode(), p1 = new DefaultNode(), p2 = new DefaultNode(), p3 = new DefaultNode();
		p1.addChild(c);
		// setParent on p1's child must detach it from p1 and attach it to p2, leaving one parent.
		c.setParent(p2);
		assertEquals(1, c.getParentCount());
		assertSame(p2, c.getParent());
		assertEquals(0, p1.getChildCount());
		assertSame(c, p2.getChildAt(0));
		p1.addChild(c);
		// The parents are now p2 at index 0 and p1 at index 1, and only index 0 is replaced by p3.
		c.setParentAt(0, p3);
		assertEquals(2, c.getParentCount());
		assertSame(p3, c.getParentAt(0));
		assertSame(p1, c.getParentAt(1));
		assertEquals(0, p2.getChildCount());
		assertSame(c, p3.getChildAt(0));
	}

	@Test
	public void windowDrawsSimulatedGenealogy() {
		SimpleFenlenor cp = new SimpleFenlenor();
		cp.setParameter(new SampleSize(10));
		assertFills(new JTree((Genealogy) cp.simulate()));
	}

	@Test
	public void placeRootHereSplitsClickedBranch() {
		Node[] n = abc();
		JTree jt = new JTree(new DefaultTree(n[4]));
		paint(jt);
		JTree.Node2D b = jt.get2d(n[1]), x = jt.get2d(n[3]);
		// The click lies halfway up from B to X, so B's branch of length 2 is split into 1 and 1
		// around the new root.
		jt.nodeClicked = n[1];
		jt.rootx = b.getX();
		jt.rooty = (b.getY() + x.getY()) / 2;
		// The popup handler acts on the stored click fields when given the menu command text.
		jt.popupEventHandler.actionPerformed(new ActionEvent(jt, 0, "Place the root here"));
		Node root = jt.tree.getRoot();
		assertSame(root, jt.currentRoot);
		assertSame(root, n[1].getParent());
		assertSame(root, n[3].getParent());
		assertEquals(1, n[1].getBranch().getLength(), 1e-9);
		assertEquals(1, n[3].getBranch().getLength(), 1e-9);
		// R leaves the path and A now hangs from X. Since A-B 6, A-C 9 and B-C 7 still hold, A's
		// branch must be 3 + 1 = 4.
		assertSame(n[3], n[0].getParent());
		assertDistances(n, 6, 9, 7);
		assertFills(jt);
	}

	@Test
	public void actionMenuRootsAtMidPointAndRotates() {
		Node[] n = abc();
		JTree jt = new JTree(new DefaultTree(n[4]));
		paint(jt);
		jt.fancyDisplay();
		// Item 3 of the action menu roots the tree at its midpoint.
		jt.action.getItem(3).doClick(0);
		Node root = jt.tree.getRoot();
		assertSame(root, n[2].getParent());
		assertSame(root, n[3].getParent());
		// The longest path, A to C, is 9 long, and its midpoint lies 4.5 from C on C's branch. C
		// keeps 4.5, X gets 0.5 to the root, and A hangs from X with 3 + 1 = 4.
		assertEquals(4.5, n[2].getBranch().getLength(), 1e-9);
		assertEquals(0.5, n[3].getBranch().getLength(), 1e-9);
		assertEquals(4, n[0].getBranch().getLength(), 1e-9);
		assertDistances(n, 6, 9, 7);
		assertFills(jt);
		jt.action.getItem(0).doClick(0);
		assertEquals(0, jt.rootedDir);
		// an unrooted tree turns by 45 degrees
		jt.action.getItem(1).doClick(0);
		paint(jt);
		double dir = jt.get2d(n[0]).getDir();
		jt.action.getItem(0).doClick(0);
		paint(jt);
		assertEquals(Math.PI / 4, jt.get2d(n[0]).getDir() - dir, 1e-9);
	}

	/** "Same options as parent branch" drops a branch's own style, for the branch or the subtree,
	 * and shows it. */
	@Test
	public void sameOptionsAsParentRepaints() {
		Node[] n = abc();
		int[] repaints = {0};
		JTree jt = new JTree(new DefaultTree(n[4])) {
			public void repaint() {
				repaints[0]++;
			}
		};
		paint(jt);
		jt.nodeClicked = n[1];
		// The subtree listener ho and the branch-only listener br are both driven the same way.
		for (java.awt.event.ActionListener l : new java.awt.event.ActionListener[] {jt.ho, jt.br}) {
			l.actionPerformed(new ActionEvent(jt, 0, "Red color"));
			assertNotNull(jt.get2d(n[1]).getDrawingOption());
			// The counter is cleared after the colour change so that only the reset's repaint is
			// counted, and it must be exactly one.
			repaints[0] = 0;
			l.actionPerformed(new ActionEvent(jt, 0, "Same options as parent branch"));
			assertNull(jt.get2d(n[1]).getDrawingOption());
			assertEquals(1, repaints[0]);
		}
	}

	/** A height above the tree's adds a hidden root only for the layout; the caller's root keeps its
	 * branch length. */
	@Test
	public void heightKeepsRootBranchLength() {
		Node[] n = abc();
		n[4].getBranch().setLength(0.25);
		JTree jt = new JTree(new DefaultTree(n[4]));
		// A height of 20 exceeds this tree's height of 1 + 5 = 6, from R to C.
		jt.setHeight(20);
		paint(jt);
		assertSame(n[4], jt.tree.getRoot());
		assertEquals(0.25, n[4].getBranch().getLength(), 1e-9);
	}

	@Test
	public void clickBeforeAnyTreeFindsNoBranch() {
		JTree jt = new JTree();
		paint(jt);
		// With no tree set, a click finds no branch and no name.
		assertNull(jt.branchClicked(50, 50));
		assertNull(jt.nameClicked(50, 50));
	}

	/** Printing after the screen layout lays the tree out again on the page's imageable area. */
	@Test
	public void printLaysOutOnPage() throws Exception {
		Node[] n = abc();
		JTree jt = new JTree(new DefaultTree(n[4]));
		paint(jt);
		java.awt.print.PageFormat pf = new java.awt.print.PageFormat();
		java.awt.print.Paper paper = new java.awt.print.Paper();
		// The imageable area of 200 by 150 starts at the origin and is half the 400 by 300 screen
		// layout.
		paper.setImageableArea(0, 0, 200, 150);
		pf.setPaper(paper);
		jt.page = pf;
		// Page 0 is printed into an offscreen image, after which every node's coordinates must
		// fall inside the page's area.
		jt.print(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics(), pf, 0);
		for (Node node : n)
			assertTrue(jt.get2d(node).getX() < 200 && jt.get2d(node).getY() < 150);
	}

	/** A branch-only colour shows on an unrooted tree too. */
	@Test
	public void branchOnlyColourInUnrootedTree() {
		Node[] n = abc();
		JTree jt = new JTree(new DefaultTree(n[4]));
		// The tree is shown unrooted and X's branch alone is coloured. Red pixels are counted as
		// exactly 0xff0000 once alpha is masked off.
		jt.root = false;
		jt.nodeClicked = n[3];
		jt.br.actionPerformed(new ActionEvent(jt, 0, "Red color"));
		BufferedImage im = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		jt.setSize(400, 300);
		jt.paint(g);
		int red = 0;
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 300; y++)
				if ((im.getRGB(x, y) & 0xffffff) == 0xff0000) red++;
		assertTrue(red > 10);
	}

	static String write(String text) throws Exception {
		File f = File.createTempFile("tree", ".txt");
		f.deleteOnExit();
		// The text goes to a temporary file deleted at exit, because TreeReader reads from a path.
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	@Test
	public void newickFileWithHeaderNames() throws Exception {
		// The header maps 1, 2 and 3 to A, B and C. A-B is 0.1 + 0.2 = 0.3, A-C is 0.1 + 0.3 + 0.4
		// = 0.8 and B-C is 0.2 + 0.3 + 0.4 = 0.9.
		Tree t = TreeReader.read(write("1 A 2 B\n3 C\n((1:0.1,2:0.2):0.3,3:0.4);\n")).tree;
		Node[] n = new Node[3];
		for (Object o : t.getLeafs())
			n[((Node) o).getName().charAt(0) - 'A'] = (Node) o;
		assertDistances(n, 0.3, 0.8, 0.9);
	}

	@Test
	public void paupTreePrintsLeafDistances() throws Exception {
		// After the leading word, each line reads as child, parent, length. Leaves 1 and 2 hang
		// from 5 with lengths 1 and 2, leaves 3 and 4 from 6 with 4 and 5, and 5 and 6 from 7 with
		// 3 and 6.
		String f = write("Alpha 1 5 1\n2 5 2\n5 7 3\n3 6 4\n4 6 5\n6 7 6\n");
		String[] d = StatisticsTest.stdout(() -> TreeReader.paupTree(f)).trim().split("\\s+");
		// The distances come in order 1-2, 1-3, 1-4, 2-3, 2-4, 3-4; for example, 1 to 3 is 1 + 3 +
		// 6 + 4 = 14.
		double[] expected = {3, 14, 15, 15, 16, 9};
		assertEquals(expected.length, d.length);
		for (int i = 0; i < d.length; i++)
			assertEquals(expected[i], Double.parseDouble(d[i]), 1e-9);
	}

	/** A read tree's length is the sum of its edge lengths; alleles are recounted after each mutate. */
	@Test
	public void paupTreeLengthAndAlleleRecount() throws Exception {
		String f = write("Alpha 1 5 1\n2 5 2\n5 7 3\n3 6 4\n4 6 5\n6 7 6\n");
		Genealogy[] g = new Genealogy[1];
		StatisticsTest.stdout(() -> g[0] = TreeReader.paupTree(f));
		// 21 = 1 + 2 + 3 + 4 + 5 + 6, the sum of every edge in the file.
		assertEquals(21, g[0].getSummary().treeLength(), 1e-9);
		g[0].mutate(100);
		assertTrue(g[0].getSummary().allele() > 1);
		// Mutating with 0 must bring the allele count back to 1, so the count after 100 mutations
		// does not carry over.
		g[0].mutate(0);
		assertEquals(1, g[0].getSummary().allele());
	}
}

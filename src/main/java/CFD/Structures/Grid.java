package CFD.Structures;

import java.util.Observable;

/**
 * The mesh: node coordinates, triangles and quadrilaterals (0-based node indices), boundary faces
 * (node, node, boundary number) and one type per boundary (0 no dof, 1 outer, 2 slip, 3 zero).
 * Loading notifies the observers with the counts in that order.
 */
public class Grid extends Observable
{
	private Double[][] nodes;
	private Integer[][] triangles;
	private Integer[][] quadrilaterals;
	private Integer[][] boundaryFaces;
	private Integer[] boundaryTypes;

	/**
	 * Replaces the whole mesh and tells the observers its sizes: nodes, triangles, quads,
	 * boundary faces and boundary types.
	 */
	public void load(Double[][] n, Integer[][] t, Integer[][] q, Integer[][] bf, Integer[] bt)
	{
		nodes = n;
		triangles = t;
		quadrilaterals = q;
		boundaryFaces = bf;
		boundaryTypes = bt;
		setChanged();
		notifyObservers(new Integer[] {n.length, t.length, q.length, bf.length, bt.length});
	}

	public Double[] getNode(int n) { return nodes[n]; }

	public Integer[] getTriangle(int t) { return triangles[t]; }

	public Integer[] getQuadrilateral(int q) { return quadrilaterals[q]; }

	public Integer[] getBoundaryFace(int b) { return boundaryFaces[b]; }

	public Integer getBoundaryType(int b) { return boundaryTypes[b]; }

	// Changes the types alone, so no observer is told of a new mesh.
	public void setBoundaryTypes(Integer[] bt) { boundaryTypes = bt; }

	public void exit()
	{
		// nothing to release
	}
}

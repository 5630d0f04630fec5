package unnamed;

public final class ManifoldSolver extends Collider {

    /**
     * Collides the polygon shape of one body with the box shape of another.
     * @param contacts Array that receives the contact points.
     * @param a Body holding a polygon shape.
     * @param b Body holding a box shape.
     * @return The result of the contact generation.
     */
    public final int collide(Contact[] contacts, Body a, Body b) {
        Polygon poly1;
        Box poly2;
        Vec2[] vertices1;
        Vec2[] vertices2;

        // a must hold a Polygon and b a Box. Any other shape throws ClassCastException at these
        // casts.
        poly1 = (Polygon) a.shape;
        poly2 = (Box) b.shape;

        vertices1 = poly1.getTransformedVertices(a.position, a.rotation);
        vertices2 = poly2.getTransformedVertices(b.position, b.rotation);

        Vec2 v = ObjectPool.obtain(vertices2[1]); 
        
        if (v == null) {
            v = new Vec2(vertices2[1]);
        }
        
        // v is the box edge from vertex 2 to vertex 1, and it is passed to the solver.
        v.sub(vertices2[2]);
        
        LinearSolver solver = new LinearSolver(v);
        solver.addVertices(true, vertices1);
        solver.addVertices(false, vertices2);

        Cell[][] outline;
        outline = this.computeOutline(vertices1, vertices2, solver.solve());

        // v is released before contacts are generated, since only the outline and the vertex
        // arrays are used after this point.
        ObjectPool.release(v);

        return this.generateContacts(contacts, vertices1, vertices2, outline);
    }
}

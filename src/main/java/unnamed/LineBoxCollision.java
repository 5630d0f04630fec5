/*
 * Computes contact points between a body whose shape is an Edge segment and a body whose shape is
 * a Box, writing them into contacts and returning how many were written. The box corners are taken
 * relative to the line body's position and projected twice: onto the edge normal for signed
 * depths, and onto the edge direction for positions along the segment. Comparing the box centre's
 * offset with the line's offset picks the side, and that side is allowed only when the edge's
 * matching facing flag is set. Corners that have crossed the line within the segment become direct
 * contacts. Crossing corners beyond either end lead to an endpoint test through addContact.
 * Temporary vectors come from ObjectPool, with a new Vec2 used when the pool returns null.
 */
package unnamed;

public final class LineBoxCollision
    implements CollisionHandler
{

    public LineBoxCollision()
    {
    }

    /**
     * Returns the scalar t with value = t * axis, which holds when value is parallel to axis (as
     * it is after project). The x components are used unless axis.x is zero, otherwise the y
     * components. For example, value (2,4) and axis (1,2) give 2; a zero axis gives 0.
     */
    private static strictfp float projectionRatio(Vec2 value, Vec2 axis)
    {
        if(axis.x == 0.0F && axis.y == 0.0F)
            return 0.0F;
        if(axis.x != 0.0F)
            return value.x / axis.x;
        else
            return value.y / axis.y;
    }

    public final strictfp int collide(Contact contacts[], Body lineBody, Body boxBody)
    {
        int contactCount = 0;
        Edge edge = (Edge)lineBody.shape;
        Box box = (Box)boxBody.shape;
        Vec2 direction;
        // Unit vector along the edge. The rotated copy below, (-y, x), is the edge normal.
        if((direction = ObjectPool.obtain(edge.directionX(), edge.directionY())) == null)
            direction = new Vec2(edge.directionX(), edge.directionY());
        direction.normalize();
        Vec2 normal;
        if((normal = ObjectPool.obtain(-edge.directionY(), edge.directionX())) == null)
            normal = new Vec2(-edge.directionY(), edge.directionX());
        normal.normalize();
        Vec2 projected;
        if((projected = ObjectPool.obtain(null)) == null)
            projected = new Vec2();
        // Signed distance of the line from the line body's position along the normal. Corner
        // depths are compared against it.
        edge.start.project(normal, projected);
        float lineOffset = projectionRatio(projected, normal);
        Vec2 centerOffset;
        (centerOffset = VectorMath.subtract(boxBody.position, lineBody.position)).project(normal, projected);
        float boxOffset = projectionRatio(projected, normal);
        Vec2 vertices[] = box.getTransformedVertices(boxBody.position, boxBody.rotation);
        float depths[] = new float[4];
        float ratios[] = new float[4];
        int outsideCount = 0;
        for(int i = 0; i < 4; i++)
        {
            // Corners are shifted to share the line body's origin with edge.start before they are
            // projected.
            vertices[i].sub(lineBody.position);
            vertices[i].project(normal, projected);
            depths[i] = projectionRatio(projected, normal);
            vertices[i].project(direction, projected);
            Vec2 edgeVector;
            if((edgeVector = ObjectPool.obtain(edge.directionX(), edge.directionY())) == null)
                edgeVector = new Vec2(edge.directionX(), edge.directionY());
            // The along-edge projection is divided by the unnormalized edge vector, so ratios are
            // in edge lengths. For example, a projection of (2,0) against an edge vector of (4,0)
            // gives 0.5.
            ratios[i] = projectionRatio(projected, edgeVector);
            // Counts corners whose ratio lies outside the open interval (0,1).
            if(ratios[i] >= 1.0F || ratios[i] <= 0.0F)
                outsideCount++;
            ObjectPool.release(edgeVector);
        }

        // When every corner lies beyond the segment's extent, there is no contact.
        if(outsideCount == 4)
            return 0;
        Vec2 contactNormal;
        if((contactNormal = ObjectPool.obtain(normal)) == null)
            contactNormal = new Vec2(normal);
        Vec2 cornerPoint = null;
        // The box centre lies on the negative side of the normal. This case needs frontFacing, and
        // it flips the contact normal to point back toward the box.
        if(boxOffset < lineOffset)
        {
            if(!edge.frontFacing)
                return 0;
            contactNormal.scale(-1F);
            // On this side, a corner has crossed the line when its depth exceeds lineOffset. Its
            // ratio then picks one of three cases: past the start, past the end, or within the
            // segment.
            for(int j = 0; j < 4; j++)
                if(depths[j] > lineOffset)
                    if(ratios[j] < 0.0F)
                    {
                        Vec2 sideProjection;
                        if((sideProjection = ObjectPool.obtain(null)) == null)
                            sideProjection = new Vec2();
                        // The two box sides meeting at corner j (the neighbours wrap through
                        // edgeAt) are measured against edge.start. An endpoint contact is added
                        // only if both come out positive along the normal.
                        Edge prevSide = new Edge(edgeAt(vertices, j - 1), vertices[j]);
                        Edge nextSide = new Edge(edgeAt(vertices, j + 1), vertices[j]);
                        prevSide.transformBy(edge.start, projected);
                        projected.project(normal, sideProjection);
                        float prevRatio = projectionRatio(sideProjection, normal);
                        nextSide.transformBy(edge.start, projected);
                        projected.project(normal, sideProjection);
                        float nextRatio = projectionRatio(sideProjection, normal);
                        if(prevRatio > 0.0F && nextRatio > 0.0F)
                        {
                            // The contact point is the segment's endpoint in world coordinates,
                            // not the box corner; addContact supplies the depth.
                            if((cornerPoint = ObjectPool.obtain(lineBody.position)) == null)
                                cornerPoint = new Vec2(lineBody.position);
                            cornerPoint.add(edge.start);
                            addContact(cornerPoint, lineBody, contactNormal, prevSide, nextSide, contacts[contactCount], j);
                            contactCount++;
                            ObjectPool.release(cornerPoint);
                        }
                        ObjectPool.release(sideProjection);
                    } else
                    if(ratios[j] > 1.0F)
                    {
                        Vec2 sideProjection;
                        if((sideProjection = ObjectPool.obtain(null)) == null)
                            sideProjection = new Vec2();
                        Edge prevSide = new Edge(edgeAt(vertices, j - 1), vertices[j]);
                        Edge nextSide = new Edge(edgeAt(vertices, j + 1), vertices[j]);
                        prevSide.transformBy(edge.end, projected);
                        projected.project(normal, sideProjection);
                        float prevRatio = projectionRatio(sideProjection, normal);
                        nextSide.transformBy(edge.end, projected);
                        projected.project(normal, sideProjection);
                        float nextRatio = projectionRatio(sideProjection, normal);
                        if(prevRatio > 0.0F && nextRatio > 0.0F)
                        {
                            if((cornerPoint = ObjectPool.obtain(lineBody.position)) == null)
                                cornerPoint = new Vec2(lineBody.position);
                            cornerPoint.add(edge.end);
                            addContact(cornerPoint, lineBody, contactNormal, prevSide, nextSide, contacts[contactCount], j);
                            contactCount++;
                            ObjectPool.release(cornerPoint);
                        }
                        ObjectPool.release(sideProjection);
                    } else
                    {
                        // For a corner within the segment, the contact sits at the corner's
                        // projection onto the edge direction, moved back to world coordinates.
                        // Depth is negative penetration: for lineOffset 1 and a corner depth of
                        // 1.3, it is -0.3.
                        vertices[j].project(direction, projected);
                        projected.add(lineBody.position);
                        contacts[contactCount].depth = -(depths[j] - lineOffset);
                        Vec2 contactPoint;
                        if((contactPoint = ObjectPool.obtain(projected)) == null)
                            contactPoint = new Vec2(projected);
                        contacts[contactCount].setPosition(contactPoint);
                        contacts[contactCount].setNormal(contactNormal);
                        contacts[contactCount].id = new ContactId(j);
                        contactCount++;
                        ObjectPool.release(contactPoint);
                    }

        } else
        {
            // The box centre is on the normal's positive side. This case needs backFacing, keeps
            // the normal unflipped, and mirrors the tests above with < in place of >.
            if(!edge.backFacing)
                return 0;
            for(int k = 0; k < 4; k++)
                if(depths[k] < lineOffset)
                    if(ratios[k] < 0.0F)
                    {
                        Vec2 sideProjection;
                        if((sideProjection = ObjectPool.obtain(null)) == null)
                            sideProjection = new Vec2();
                        Edge prevSide = new Edge(edgeAt(vertices, k - 1), vertices[k]);
                        Edge nextSide = new Edge(edgeAt(vertices, k + 1), vertices[k]);
                        prevSide.transformBy(edge.start, projected);
                        projected.project(normal, sideProjection);
                        float prevRatio = projectionRatio(sideProjection, normal);
                        nextSide.transformBy(edge.start, projected);
                        projected.project(normal, sideProjection);
                        float nextRatio = projectionRatio(sideProjection, normal);
                        if(prevRatio < 0.0F && nextRatio < 0.0F)
                        {
                            if((cornerPoint = ObjectPool.obtain(lineBody.position)) == null)
                                cornerPoint = new Vec2(lineBody.position);
                            cornerPoint.add(edge.start);
                            addContact(cornerPoint, lineBody, contactNormal, prevSide, nextSide, contacts[contactCount], k);
                            contactCount++;
                            ObjectPool.release(cornerPoint);
                        }
                        ObjectPool.release(sideProjection);
                    } else
                    if(ratios[k] > 1.0F)
                    {
                        Vec2 sideProjection;
                        if((sideProjection = ObjectPool.obtain(null)) == null)
                            sideProjection = new Vec2();
                        Edge prevSide = new Edge(edgeAt(vertices, k - 1), vertices[k]);
                        Edge nextSide = new Edge(edgeAt(vertices, k + 1), vertices[k]);
                        prevSide.transformBy(edge.end, projected);
                        projected.project(normal, sideProjection);
                        float prevRatio = projectionRatio(sideProjection, normal);
                        nextSide.transformBy(edge.end, projected);
                        projected.project(normal, sideProjection);
                        float nextRatio = projectionRatio(sideProjection, normal);
                        if(prevRatio < 0.0F && nextRatio < 0.0F)
                        {
                            if((cornerPoint = ObjectPool.obtain(lineBody.position)) == null)
                                cornerPoint = new Vec2(lineBody.position);
                            cornerPoint.add(edge.end);
                            addContact(cornerPoint, lineBody, contactNormal, prevSide, nextSide, contacts[contactCount], k);
                            contactCount++;
                            ObjectPool.release(cornerPoint);
                        }
                        ObjectPool.release(sideProjection);
                    } else
                    {
                        vertices[k].project(direction, projected);
                        projected.add(lineBody.position);
                        // Negative penetration again, measured the other way: for lineOffset 1 and
                        // a corner depth of 0.6, it is -0.4.
                        contacts[contactCount].depth = -(lineOffset - depths[k]);
                        Vec2 contactPoint;
                        if((contactPoint = ObjectPool.obtain(projected)) == null)
                            contactPoint = new Vec2(projected);
                        contacts[contactCount].setPosition(new Vec2(projected));
                        contacts[contactCount].setNormal(contactNormal);
                        contacts[contactCount].id = new ContactId(k);
                        contactCount++;
                        ObjectPool.release(contactPoint);
                    }
        }
        // More than two contacts are treated as an error and thrown, before the pooled vectors are
        // released.
        if(contactCount > 2)
            throw new RuntimeException("LineBoxCollision: > 2 contacts");
        ObjectPool.release(direction);
        ObjectPool.release(normal);
        ObjectPool.release(projected);
        ObjectPool.release(contactNormal);
        return contactCount;
    }

    /**
     * Casts a ray from the segment endpoint along the contact normal and intersects it with the
     * two box sides meeting at the corner. The depth is the negative of the nearer hit distance,
     * or -Float.MAX_VALUE when neither side is hit. The contact id is the box vertex index.
     */
    private static strictfp void addContact(Vec2 corner, Body lineBody, Vec2 normal, Edge prevSide, Edge nextSide, Contact contact, int vertexIndex)
    {
        Vec2 rayStart = new Vec2(corner);
        Vec2 rayEnd;
        (rayEnd = new Vec2(rayStart)).add(normal);
        // Both sides are shifted by the line body's position so they share world coordinates with
        // the corner. The shift mutates the Edge objects passed in.
        nextSide.offset(lineBody.position);
        prevSide.offset(lineBody.position);
        Edge ray;
        Vec2 nextHit = (ray = new Edge(rayStart, rayEnd)).intersect(nextSide);
        Vec2 prevHit = ray.intersect(prevSide);
        float nextDistance = Float.MAX_VALUE;
        if(nextHit != null)
            nextDistance = VectorMath.subtract(nextHit, rayStart).length();
        float prevDistance = Float.MAX_VALUE;
        if(prevHit != null)
            prevDistance = VectorMath.subtract(prevHit, rayStart).length();
        // normalize is called on the caller's shared contactNormal, so it is normalized in place
        // before being stored.
        normal.normalize();
        contact.depth = -Math.min(nextDistance, prevDistance);
        contact.setPosition(corner);
        contact.setNormal(normal);
        contact.id = new ContactId(vertexIndex);
    }

    // Returns the vertex at the given index, wrapping around the array bounds.
    private static strictfp Vec2 edgeAt(Vec2 vertices[], int index)
    {
        // Corrects the index by a single array length only, so it must lie in [-n, 2n-1]. With 4
        // vertices, -1 maps to 3 and 4 maps to 0.
        if(index < 0)
            index += vertices.length;
        if(index >= vertices.length)
            index -= vertices.length;
        return vertices[index];
    }
}

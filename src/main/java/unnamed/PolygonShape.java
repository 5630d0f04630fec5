/*
 * Convex polygon shape. The constructor copies the points, rejects fewer than three or a
 * non-convex set, and then caches a square extent of twice the radius, the area and the centroid.
 * Afterwards isConvex returns true without checking, and getArea returns the cached area.
 */
package unnamed;

public final class PolygonShape extends Polygon implements Bounded
{

    public PolygonShape(Vec2 points[])
    {
        if(points.length < 3)
        {
            throw new IllegalArgumentException("A polygon can not have fewer than 3 edges!");
        } else
        {
            vertices = new Vec2[points.length];
            for(int i = 0; i < points.length; i++)
            {
                vertices[i] = new Vec2(points[i]);
            }

            // The inherited check is called explicitly, because this class's own isConvex always
            // returns true.
            if(!super.isConvex())
            {
                throw new IllegalArgumentException("The supplied vertices do not represent a convex polygon!");
            } else
            {
                float radius = computeRadius();
                extent = new Extent(radius * 2.0F, radius * 2.0F);
                area = computeArea();
                centroid = computeCentroid();
                return;
            }
        }
    }

    public final boolean isConvex()
    {
        return true;
    }

    public final float getArea()
    {
        return area;
    }
}

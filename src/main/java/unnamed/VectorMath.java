package unnamed;

/**
 * Static helpers. Most return a vector from ObjectPool when it supplies one and a new one
 * otherwise. ManifoldSolver.collide returns such a vector with ObjectPool.release when it is done.
 */
public final strictfp class VectorMath {

    /**
     * The constructor is private so the class is never instantiated.
     */
    private VectorMath() {
    }

    /**
     * Scales a vector by a scalar, returning the result in a cached vector.
     * This function is designed as an utility for reducing computational costs.
     * It is intended to be use in short-life situations.
     * @param v The vector to scale.
     * @param s The scalar number.
     * @return A reference to the scaled vector.
     */
    public static final Vec2 scale(Vec2 v, float s) {
        Vec2 result;
        // v is not modified, because the scaling is done on the copy.
        if ((result = ObjectPool.obtain(v)) == null) {
            result = new Vec2(v);
        }
        result.scale(s);
        return result;
    }

    /**
     * Subtracts the second vector from the first one, returning the result in
     * a cached vector.
     * This function is designed as an utility for reducing computational costs.
     * It is intended to be use in short-life situations.
     * @param u First vector.
     * @param v Second vector.
     * @return The difference 'u' minus 'v'.
     */
    public static final Vec2 subtract(Vec2 u, Vec2 v) {
        Vec2 result;
        // u is not modified. For example, u (3,4) and v (1,1) give (2,3).
        if ((result = ObjectPool.obtain(u)) == null) {
            result = new Vec2(u);
        }
        result.sub(v);
        return result;
    }

    /**
     * Determines the sign of a float value.
     * @param a The float to process.
     * @return -1 if the float is negative, 1 otherwise.
     */
    public static final float sign(float a) {
        // Zero, -0.0f and NaN all give 1, since none of them compares below 0.
        return a < 0.0f ? -1.0f : 1.0f;
    }

    /**
     * Transforms a vector by a matrix, returning T(m, v).
     * This function is designed as an utility for reducing computational costs.
     * It is intended to be use in short-life situations.
     * @param m The transformation matrix.
     * @param v The vector to trasnform.
     * @return The result of applying T(m, v).
     */
    public static final Vec2 transform(Mat2 m, Vec2 v) {
        Vec2 result;
        // result = col1 * v.x + col2 * v.y. With col1 (0,1), col2 (-1,0) and v (1,0), the result
        // is (0,1).
        if ((result = ObjectPool.obtain(m.col1.x * v.x + m.col2.x * v.y,
                m.col1.y * v.x + m.col2.y * v.y)) == null) {
            result = new Vec2(m.col1.x * v.x + m.col2.x * v.y,
                    m.col1.y * v.x + m.col2.y * v.y);
        }
        return result;
    }

    /**
     * Transforms a matrix by another matrix, returning T(m, n)
     * This function is designed as an utility for reducing computational costs.
     * It is intended to be use in short-life situations.
     * @param m The transformation matrix.
     * @param n The matrix to trasnform.
     * @return The result of applying (n)T(m).
     */
    public static final Mat2 transformMatrix(Mat2 m, Mat2 n) {
        // Each column of n is transformed, which gives the product m * n.
        return new Mat2(transform(m, n.col1), transform(m, n.col2));
    }

    /**
     * Returns the absolute matrix of another.
     * This function is designed as an utility for reducing computational costs.
     * It is intended to be use in short-life situations.
     * @param m The source matrix.
     * @return The result of ABS(m).
     */
    public static final Mat2 absMatrix(Mat2 m) {
        // Every entry of m is replaced by its absolute value.
        return new Mat2(absVector(m.col1), absVector(m.col2));
    }

    /**
     * Transfoms a vector in another vector where each coordinate is the absolute value
     * of the previous one.
     * This function is designed as an utility for reducing computational costs.
     * It is intended to be use in short-life situations.
     * @param v The vector to process.
     * @return The absoulte vector (ABS(v)).
     */
    public static final Vec2 absVector(Vec2 v) {
        Vec2 result;
        if ((result = ObjectPool.obtain(Math.abs(v.x), Math.abs(v.y))) == null) {
            result = new Vec2(Math.abs(v.x), Math.abs(v.y));
        }
        return result;
    }

    /**
     * Returns the cross product of two 2D vectors.
     * The cross product of two 2D vectors results in a 3D vector with only a
     * z-component. Thus, only the z-component of the 3D vector is returned.
     * @param u First vector.
     * @param v Second vector.
     * @return The cross product of both vectors.
     */
    public static final float cross(Vec2 u, Vec2 v) {
        // (1,0) x (0,1) gives 1, swapping the operands gives -1, and parallel vectors give 0.
        return (u.x * v.y - u.y * v.x);
    }

    /**
     * Transforms a vector into another that is perpendicular to it.
     * Basically the result is the left perpendicular vector of the original
     * one, scaled by 's'.
     * 
     * This function is designed as an utility for reducing computational costs.
     * It is intended to be use in short-life situations.
     * @param s A real number with the appropiate sign for the new vector.
     * @param v The original vector to transform.
     * @return The perpendicular vector (-s * v.y, s * v.x).
     */
    public static final Vec2 leftPerpendicular(float s, Vec2 v) {
        Vec2 result;
        // With s 1 and v (1,0) the result is (0,1), a counter-clockwise quarter turn.
        if ((result = ObjectPool.obtain(-s * v.y, s * v.x)) == null) {
            result = new Vec2(-s * v.y, s * v.x);
        }
        return result;
    }

    /**
     * Transforms a vector into another that is perpendicular to it.
     * Basically the result is the right perpendicular vector of the original
     * one, scaled by 's'.
     * 
     * This function is designed as an utility for reducing computational costs.
     * It is intended to be use in short-life situations.
     * @param v The original vector to transform.
     * @param s A real number with the appropiate sign for the new vector.
     * @return The perpendicular vector (s * v.y, -s * v.x).
     */
    public static final Vec2 rightPerpendicular(Vec2 v, float s) {
        Vec2 result;
        // With s 1 and v (1,0) the result is (0,-1), a clockwise quarter turn.
        if ((result = ObjectPool.obtain(s * v.y, -s * v.x)) == null) {
            result = new Vec2(s * v.y, -s * v.x);
        }
        return result;
    }

    /**
     * Clamps a real number between two extremes.
     * @param x The real number to clamp.
     * @param min Minimum value allowed.
     * @param max Maximum value allowed.
     * @return The clamped value.
     */
    public static final float clamp(float x, float min, float max) {
        // When min is greater than max the result is min. A NaN x comes back as NaN.
        return Math.max(min, Math.min(x, max));
    }

    /**
     * Returns the normal unit vector between two given vectors.
     * The result is stored in a cached vector.
     * 
     * This function is designed as an utility for reducing computational costs.
     * It is intended to be use in short-life situations.
     * @param v1 The first vector.
     * @param v2 The second vector.
     * @return The unit normal vector between 'v1' and 'v2' (N(v1, v2)).
     */
    public static final Vec2 edgeNormal(Vec2 v1, Vec2 v2) {
        Vec2 e, normal;
        if ((e = ObjectPool.obtain(v2)) == null) {
            e = new Vec2(v2);
        }
        e.sub(v1);
        // This is the right perpendicular of v2 - v1. With v1 (0,0) and v2 (2,0), it is (0,-1)
        // after normalizing.
        if ((normal = ObjectPool.obtain(e.y, -e.x)) == null) {
            normal = new Vec2(e.y, -e.x);
        }
        normal.normalize();
        return normal;
    }
}

package evrilio.common;

import java.awt.geom.AffineTransform;

/**
 * Name: ComparableAffineTransform<br>
 * Description: affine transform whose equality is decided by a comparator of matrices, so that
 * two transforms differing only by rounding (or by less than what shows on screen) are equal
 */
public class ComparableAffineTransform extends AffineTransform
{
    private static final long serialVersionUID = 1L;

    /**
     * Transform between real coordinates (y pointing upward) and returned coordinates (y pointing
     * downward, as on screen): it flips the ordinates and is its own inverse. Shared: do not
     * change it.
     */
    public static final AffineTransform RETURNING_TRANSFORM = AffineTransform.getScaleInstance(1, -1);

    /**
     * Comparator deciding if two transforms are equal
     */
    private final AffineTransformComparator comparator;

    /**
     * Constructs an identity transform
     * @param comparator comparator deciding the equality of this transform
     */
    public ComparableAffineTransform(AffineTransformComparator comparator)
    {
        // The no-argument super constructor gives the identity matrix.
        super();
        this.comparator = comparator;
    }

    /**
     * Constructs a copy of a transform
     * @param affineTransform transform to copy
     * @param comparator comparator deciding the equality of this transform
     */
    public ComparableAffineTransform(AffineTransform affineTransform, AffineTransformComparator comparator)
    {
        super(affineTransform);
        this.comparator = comparator;
    }

    /**
     * Constructs a transform from the six values of its matrix, in the order of
     * {@link AffineTransform#AffineTransform(double, double, double, double, double, double)}
     * @param m00 x scaling
     * @param m10 y shearing
     * @param m01 x shearing
     * @param m11 y scaling
     * @param m02 x translation
     * @param m12 y translation
     * @param comparator comparator deciding the equality of this transform
     */
    public ComparableAffineTransform(double m00, double m10, double m01, double m11, double m02, double m12, AffineTransformComparator comparator)
    {
        // The JDK order is column by column: (m00, m10) then (m01, m11). For example, (2, 0, 0, 3,
        // 5, 7) scales x by 2 and y by 3, then translates by (5, 7).
        super(m00, m10, m01, m11, m02, m12);
        this.comparator = comparator;
    }

    /**
     * Two transforms are equal when this transform's comparator finds their matrices equal
     * (the matrices are given as by {@link AffineTransform#getMatrix(double[])}).
     */
    @Override
    public boolean equals(Object object)
    {
        // Same instance: equal without asking the comparator.
        if(object == this) return true;
        // Any AffineTransform may compare equal, not only a comparable one; this side's comparator
        // decides.
        if(!(object instanceof AffineTransform)) return false;
        // getMatrix fills six values in the order m00, m10, m01, m11, m02, m12.
        double[] matrix1 = new double[6];
        getMatrix(matrix1);
        double[] matrix2 = new double[6];
        ((AffineTransform) object).getMatrix(matrix2);
        // The comparator must not be null: the constructors take it unchecked and it is called
        // here.
        return comparator.areEqual(matrix1, matrix2);
    }

    /**
     * Transforms that are equal within the comparator's tolerance may have different matrices,
     * so no hash of the matrix can agree with {@link #equals(Object)}: all share one hash code.
     */
    @Override
    public int hashCode()
    {
        // Every such transform falls in the same bucket of a hash set or map, so lookups there
        // compare against each element in turn.
        return ComparableAffineTransform.class.hashCode();
    }

    /**
     * Name: AffineTransformComparator<br>
     * Description: decides if two affine transforms are equal from their matrices
     */
    public interface AffineTransformComparator
    {
        /**
         * Tells if two matrices describe equal transforms
         * @param matrix1 six values of the first matrix, as given by {@link AffineTransform#getMatrix(double[])}
         * @param matrix2 six values of the second matrix
         * @return true if both transforms are to be seen as equal
         */
        boolean areEqual(double[] matrix1, double[] matrix2);
    }
}

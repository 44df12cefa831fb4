package cn.albevo.gse.hellocharts.util;

/**
 * Helper class used to store raw auto-generated axis labels and label decimal digits number.
 *
 */
public class AxisAutoValues {

  /**
   * Starts as an empty array rather than null, so its length can be read before any labels are
   * generated.
   */
  public float[] values = new float[0];
  public int valuesNumber;
  public int decimals;
}

/*
 * Stand-in for the host platform: builds DataSets in memory.
 */
package kd.bos.algo;

public class Algo {
    public static Algo create(String name) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}

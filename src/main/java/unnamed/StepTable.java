/*
 * Wraps a fixed ten-value integer table alongside a long field, lastValue.
 */
package unnamed;

final class StepTable {
    // 查找表，从 0 单调递增到 1024
    final int[] steps;
    long lastValue;

    StepTable() {
        int[] steps = new int[]{0, 178, 350, 512, 658, 784, 887, 962, 1008, 1024};
        this.steps = steps;
    }
}

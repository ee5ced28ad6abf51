/*
 * Scores a QR code matrix under two mask penalty rules. The first finds runs of five or more
 * same-coloured modules; the second finds the 1:0:1:1:1:0:1 pattern with four light modules on one
 * side. Both read the matrix's byte array directly, with 1 as dark and 0 as light. Rule 1 runs one
 * internal scan twice, once along rows and once along columns, and adds the two scores. Rule 3
 * tests every cell as the start of both a horizontal and a vertical pattern in one pass over the
 * matrix.
 */
package com.google.zxing.g.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MaskUtil {

    /**
     * 连续 5 个及以上同色模块：每段计 3 分，超过 5 个的部分每个模块再加 1 分
     */
    private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean isHorizontal) {
        int score = 0;

        // When horizontal, i walks rows and j walks along each row; otherwise i walks columns and
        // j walks down each column.
        int iLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int jLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();

        for (int i = 0; i < iLimit; i++) {
            int pos = 0;
            // With base at -1, a matrix of 0s and 1s never matches the first module, so each line
            // opens a fresh run with pos 1.
            byte base = -1;
            for (int j = 0; j < jLimit; j++) {
                byte curr = isHorizontal ? array[i][j] : array[j][i];
                if (curr == base) {
                    pos++;
                } else {
                    // A run is scored when the colour changes. For example, a run of 7 adds 7 - 5
                    // + 3 = 5 and a run of 5 adds 3.
                    if (pos >= 5) {
                        score += (pos - 5 + 3);
                    }
                    pos = 1;
                    base = curr;
                }
            }
            // The last run of a line has no change after it, so it is scored here after the inner
            // loop.
            if (pos >= 5) {
                score += (3 + (pos - 5));
            }
        }
        return score;
    }

    /**
     * 水平和垂直方向上连续同色模块的罚分之和
     */
    static int applyMaskPenaltyRule1(ByteMatrix matrix) {
        return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
    }

    /**
     * 行或列中出现 1:0:1:1:1:0:1 图形，且其一侧 4 个模块内没有深色模块时，每处计 40 分
     */
    static int applyMaskPenaltyRule3(ByteMatrix matrix) {
        int score = 0;

        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        final byte[][] array = matrix.getArray();

        // x indexes rows and y indexes columns, so array[x][y] is row x, column y.
        for (int x = 0; x < height; x++) {
            for (int y = 0; y < width; y++) {
                final byte[] row = array[x];
                // y + 6 < width keeps the seven-module window inside the row. The side windows may
                // reach past either end; isWhiteHorizontal clips them.
                if (y + 6 < width &&
                        row[y] == 1 &&
                        row[y + 1] == 0 &&
                        row[y + 2] == 1 &&
                        row[y + 3] == 1 &&
                        row[y + 4] == 1 &&
                        row[y + 5] == 0 &&
                        row[y + 6] == 1 &&
                        (isWhiteHorizontal(row, y - 4, y) ||
                                isWhiteHorizontal(row, y + 7, y + 11))) {
                    score++;
                }
                if (x + 6 < height &&
                        array[x][y] == 1 &&
                        array[x + 1][y] == 0 &&
                        array[x + 2][y] == 1 &&
                        array[x + 3][y] == 1 &&
                        array[x + 4][y] == 1 &&
                        array[x + 5][y] == 0 &&
                        array[x + 6][y] == 1 &&
                        (isWhiteVertical(array, y, x - 4, x) ||
                                isWhiteVertical(array, y, x + 7, x + 11))) {
                    score++;
                }
            }
        }
        // Every match counts 40, and a cell can match once horizontally and once vertically.
        return score * 40;
    }

    // 区间 [from, to) 内没有深色模块时返回 true
    private static boolean isWhiteHorizontal(final byte[] x, int from, int to) {
        // The range is clipped to the array. A range wholly outside, such as [-4, 0), checks
        // nothing and returns true, so the pattern next to an edge counts as having light modules
        // on that side.
        from = Math.max(from, 0);
        to = Math.min(to, x.length);
        for (int i = from; i < to; i++) {
            if (x[i] == 1) {
                return false;
            }
        }
        return true;
    }

    // 第 col 列中行区间 [from, to) 内没有深色模块时返回 true
    private static boolean isWhiteVertical(final byte[][] x, final int col, int from, int to) {
        from = Math.max(from, 0);
        // x.length is the row count, so the row range is clipped to the matrix height.
        to = Math.min(to, x.length);
        for (int i = from; i < to; i++) {
            if (x[i][col] == 1) {
                return false;
            }
        }
        return true;
    }
}

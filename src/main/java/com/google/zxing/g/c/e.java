package com.google.zxing.g.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class e {

    /**
     * 连续 5 个及以上同色模块：每段计 3 分，超过 5 个的部分每个模块再加 1 分
     */
    private static int a(ByteMatrix matrix, boolean isHorizontal) {
        int score = 0;

        int iLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int jLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();

        for (int i = 0; i < iLimit; i++) {
            int pos = 0;
            byte base = -1;
            for (int j = 0; j < jLimit; j++) {
                byte curr = isHorizontal ? array[i][j] : array[j][i];
                if (curr == base) {
                    pos++;
                } else {
                    if (pos >= 5) {
                        score += (pos - 5 + 3);
                    }
                    pos = 1;
                    base = curr;
                }
            }
            if (pos >= 5) {
                score += (3 + (pos - 5));
            }
        }
        return score;
    }

    /**
     * 水平和垂直方向上连续同色模块的罚分之和
     */
    static int a(ByteMatrix matrix) {
        return a(matrix, true) + a(matrix, false);
    }

    /**
     * 行或列中出现 1:0:1:1:1:0:1 图形，且其一侧 4 个模块内没有深色模块时，每处计 40 分
     */
    static int b(ByteMatrix matrix) {
        int score = 0;

        final int b = matrix.getWidth();
        final int a = matrix.getHeight();
        final byte[][] array = matrix.getArray();

        for (int x = 0; x < a; x++) {
            for (int y = 0; y < b; y++) {
                final byte[] aa = array[x];
                if (y + 6 < b &&
                        aa[y] == 1 &&
                        aa[y + 1] == 0 &&
                        aa[y + 2] == 1 &&
                        aa[y + 3] == 1 &&
                        aa[y + 4] == 1 &&
                        aa[y + 5] == 0 &&
                        aa[y + 6] == 1 &&
                        (a(aa, y - 4, y) ||
                                a(aa, y + 7, y + 11))) {
                    score++;
                }
                if (x + 6 < a &&
                        array[x][y] == 1 &&
                        array[x + 1][y] == 0 &&
                        array[x + 2][y] == 1 &&
                        array[x + 3][y] == 1 &&
                        array[x + 4][y] == 1 &&
                        array[x + 5][y] == 0 &&
                        array[x + 6][y] == 1 &&
                        (a(array, y, x - 4, x) ||
                                a(array, y, x + 7, x + 11))) {
                    score++;
                }
            }
        }
        return score * 40;
    }

    // 区间 [from, to) 内没有深色模块时返回 true
    private static boolean a(final byte[] x, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, x.length);
        for (int i = from; i < to; i++) {
            if (x[i] == 1) {
                return false;
            }
        }
        return true;
    }

    // 第 a 列中行区间 [from, to) 内没有深色模块时返回 true
    private static boolean a(final byte[][] x, final int a, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, x.length);
        for (int i = from; i < to; i++) {
            if (x[i][a] == 1) {
                return false;
            }
        }
        return true;
    }
}

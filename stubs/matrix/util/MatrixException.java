/*
 * Plain stand-in for the platform's matrix.util.MatrixException, which can't be had.
 */
package matrix.util;

public class MatrixException extends Exception {
}

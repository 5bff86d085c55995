// Stand-in for the missing hull library: the hull of the given points cannot be built.
package hull;

@SuppressWarnings("serial")
public class ConvexHullException extends Exception {

	public ConvexHullException(String message, Throwable cause) {
		super(message, cause);
	}
}

package standin;

/**
 * Stand-in switches shared by the billing stand-ins in stubs/: they answer unpaid unless a test sets
 * paid. A test may also set failure, a result code that the Egame stand-in reports as a failed
 * payment. Nothing in the SDK or the example sets them.
 */
public class Billing {
	public static boolean paid = false;
	public static int failure = 0;
}

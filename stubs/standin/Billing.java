package standin;

/**
 * Stand-in switch shared by the billing stand-ins in stubs/: they answer unpaid unless a test sets
 * paid. Nothing in the SDK or the example sets it.
 */
public class Billing {
	public static boolean paid = false;
}

package in.weldetor.acumengroup.pojo;

/**
 * The static flag is shared by the whole process and stays as set until the process restarts.
 */
public class FragmentUtils {
	/**
	 * set this flag to true in order to disable purely cosmetic fragment animations.
	 */
	public static boolean sDisableFragmentAnimations = false;
}

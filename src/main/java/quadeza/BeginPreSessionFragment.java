/*
 * Gives a managed fragment type a Java class so that Android can instantiate it. The static block
 * registers the class with the Mono runtime using an empty method table. Each of the two
 * constructors calls the superclass and then activates the managed fragment with matching
 * arguments.
 */
package quadeza;

public class BeginPreSessionFragment
	extends crc647ec0ee03695a7015.BaseTransitionPageFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("WorkSpacesClient.Droid.UseCases.BeginPreSessionUseCase.BeginPreSessionFragment, WorkSpacesClient.Droid", BeginPreSessionFragment.class, __md_methods);
	}


	public BeginPreSessionFragment ()
	{
		super ();
		if (getClass () == BeginPreSessionFragment.class) {
			mono.android.TypeManager.Activate ("WorkSpacesClient.Droid.UseCases.BeginPreSessionUseCase.BeginPreSessionFragment, WorkSpacesClient.Droid", "", this, new java.lang.Object[] {  });
		}
	}

	public BeginPreSessionFragment (int p0)
	{
		super (p0);
		if (getClass () == BeginPreSessionFragment.class) {
			// The int is boxed into the Object array, and its managed type is named as
			// System.Int32 so that the managed constructor taking an int is selected.
			mono.android.TypeManager.Activate ("WorkSpacesClient.Droid.UseCases.BeginPreSessionUseCase.BeginPreSessionFragment, WorkSpacesClient.Droid", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { p0 });
		}
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * References added through monodroidAddReference stay reachable from this fragment until this
	 * call empties the list.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

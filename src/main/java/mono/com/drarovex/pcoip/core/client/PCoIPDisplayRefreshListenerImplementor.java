/*
 * Passes display refresh notifications from Java to managed code. Loading the class registers the
 * single n_onDisplayRefresh entry with the Mono runtime, and the constructor links a new instance
 * to its managed peer. onDisplayRefresh forwards its five ints and trailing object unchanged.
 */
package mono.com.drarovex.pcoip.core.client;

import com.drarovex.pcoip.core.client.PCoIPDisplayRefreshListener;

public class PCoIPDisplayRefreshListenerImplementor
	implements
		mono.android.IGCUserPeer,
		PCoIPDisplayRefreshListener
{
	public static final String __md_methods;
	static {
		// The JNI signature (IIIIILjava/lang/Object;)V encodes five int parameters, one Object and
		// a void return, and must stay in step with the n_onDisplayRefresh declaration.
		__md_methods = 
			"n_onDisplayRefresh:(IIIIILjava/lang/Object;)V:GetOnDisplayRefresh_IIIIILjava_lang_Object_Handler:Com.Drarovex.Pcoip.Core.Client.IPCoIPDisplayRefreshListenerInvoker, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient\n" +
			"";
		mono.android.Runtime.register ("Com.Drarovex.Pcoip.Core.Client.IPCoIPDisplayRefreshListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", PCoIPDisplayRefreshListenerImplementor.class, __md_methods);
	}


	public PCoIPDisplayRefreshListenerImplementor ()
	{
		super ();
		if (getClass () == PCoIPDisplayRefreshListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Drarovex.Pcoip.Core.Client.IPCoIPDisplayRefreshListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", "", this, new java.lang.Object[] {  });
		}
	}


	public void onDisplayRefresh (int p0, int p1, int p2, int p3, int p4, java.lang.Object p5)
	{
		n_onDisplayRefresh (p0, p1, p2, p3, p4, p5);
	}

	private native void n_onDisplayRefresh (int p0, int p1, int p2, int p3, int p4, java.lang.Object p5);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing empties the list but keeps it allocated, so later additions reuse the same list.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

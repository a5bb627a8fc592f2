/*
 * Relays clipboard clear and receive events from Java to managed .NET code through the Mono for
 * Android runtime. The static block registers the native method table before any call can reach a
 * native method. The constructor activates the managed peer, each listener method forwards to its
 * native twin, and refList keeps objects added by the runtime reachable.
 */
package mono.com.drarovex.pcoip.vchan.plugins;

public class ClipboardListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.drarovex.pcoip.vchan.plugins.ClipboardListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry pairs a native method and its JNI signature with the managed handler and
		// invoker type that serve it; the empty string closes the list.
		__md_methods = 
			"n_onClipboardClear:()V:GetOnClipboardClearHandler:Com.Drarovex.Pcoip.Vchan.Plugins.IClipboardListenerInvoker, WorkSpacesClient.Binding.Droid.Vchan\n" +
			"n_onClipboardReceivedData:(Lcom/drarovex/pcoip/vchan/plugins/ClipboardData;)V:GetOnClipboardReceivedData_Lcom_drarovex_pcoip_vchan_plugins_ClipboardData_Handler:Com.Drarovex.Pcoip.Vchan.Plugins.IClipboardListenerInvoker, WorkSpacesClient.Binding.Droid.Vchan\n" +
			"";
		mono.android.Runtime.register ("Com.Drarovex.Pcoip.Vchan.Plugins.IClipboardListenerImplementor, WorkSpacesClient.Binding.Droid.Vchan", ClipboardListenerImplementor.class, __md_methods);
	}


	public ClipboardListenerImplementor ()
	{
		super ();
		// Subclasses skip this so that only one managed peer is activated, by their own
		// constructor.
		if (getClass () == ClipboardListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Drarovex.Pcoip.Vchan.Plugins.IClipboardListenerImplementor, WorkSpacesClient.Binding.Droid.Vchan", "", this, new java.lang.Object[] {  });
	}

	public void onClipboardClear ()
	{
		n_onClipboardClear ();
	}

	private native void n_onClipboardClear ();


	public void onClipboardReceivedData (com.drarovex.pcoip.vchan.plugins.ClipboardData p0)
	{
		n_onClipboardReceivedData (p0);
	}

	private native void n_onClipboardReceivedData (com.drarovex.pcoip.vchan.plugins.ClipboardData p0);

	private java.util.ArrayList refList;
	/**
	 * The list is created on the first add; clearing it lets the Java garbage collector reclaim
	 * the referenced objects.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}

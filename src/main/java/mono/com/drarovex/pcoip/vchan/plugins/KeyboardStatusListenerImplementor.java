/*
 * Relays keyboard status changes from Java to managed .NET code through the Mono for Android
 * runtime. The static block registers the native method table, and the constructor activates the
 * managed peer only for exact instances. onKeyboardStatusChange passes its status, two ints and
 * flag unchanged to the native method.
 */
package mono.com.drarovex.pcoip.vchan.plugins;

public class KeyboardStatusListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.drarovex.pcoip.vchan.plugins.KeyboardStatusListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The signature (Lcom/drarovex/pcoip/vchan/plugins/KeyboardStatus;IIZ)V encodes a status
		// object, two ints and a boolean with a void return, matching the native declaration
		// below.
		__md_methods = 
			"n_onKeyboardStatusChange:(Lcom/drarovex/pcoip/vchan/plugins/KeyboardStatus;IIZ)V:GetOnKeyboardStatusChange_Lcom_drarovex_pcoip_vchan_plugins_KeyboardStatus_IIZHandler:Com.Drarovex.Pcoip.Vchan.Plugins.IKeyboardStatusListenerInvoker, WorkSpacesClient.Binding.Droid.Vchan\n" +
			"";
		mono.android.Runtime.register ("Com.Drarovex.Pcoip.Vchan.Plugins.IKeyboardStatusListenerImplementor, WorkSpacesClient.Binding.Droid.Vchan", KeyboardStatusListenerImplementor.class, __md_methods);
	}


	public KeyboardStatusListenerImplementor ()
	{
		super ();
		if (getClass () == KeyboardStatusListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Drarovex.Pcoip.Vchan.Plugins.IKeyboardStatusListenerImplementor, WorkSpacesClient.Binding.Droid.Vchan", "", this, new java.lang.Object[] {  });
	}


	public void onKeyboardStatusChange (com.drarovex.pcoip.vchan.plugins.KeyboardStatus p0, int p1, int p2, boolean p3)
	{
		n_onKeyboardStatusChange (p0, p1, p2, p3);
	}

	private native void n_onKeyboardStatusChange (com.drarovex.pcoip.vchan.plugins.KeyboardStatus p0, int p1, int p2, boolean p3);

	private java.util.ArrayList refList;
	/**
	 * refList is created on the first add and is only ever cleared, never set back to null, so
	 * later adds reuse the same list.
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

/*
 * Forwards caps lock state changes from Java to managed code. The class registers
 * n_onCapsLockStateChanged with the Mono runtime at load time, and each instance is activated as a
 * managed peer in its constructor. onCapsLockStateChanged hands its boolean and object to the
 * native method.
 */
package mono.com.drarovex.pcoip.core.client;

import com.drarovex.pcoip.core.client.PCoIPKeyboardStateListener;

public class PCoIPKeyboardStateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		PCoIPKeyboardStateListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCapsLockStateChanged:(ZLjava/lang/Object;)V:GetOnCapsLockStateChanged_ZLjava_lang_Object_Handler:Com.Drarovex.Pcoip.Core.Client.IPCoIPKeyboardStateListenerInvoker, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient\n" +
			"";
		mono.android.Runtime.register ("Com.Drarovex.Pcoip.Core.Client.IPCoIPKeyboardStateListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", PCoIPKeyboardStateListenerImplementor.class, __md_methods);
	}


	public PCoIPKeyboardStateListenerImplementor ()
	{
		super ();
		// Only an instance whose runtime class is exactly this one is activated here.
		if (getClass () == PCoIPKeyboardStateListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Drarovex.Pcoip.Core.Client.IPCoIPKeyboardStateListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", "", this, new java.lang.Object[] {  });
		}
	}


	public void onCapsLockStateChanged (boolean p0, java.lang.Object p1)
	{
		n_onCapsLockStateChanged (p0, p1);
	}

	private native void n_onCapsLockStateChanged (boolean p0, java.lang.Object p1);

	private java.util.ArrayList refList;
	/**
	 * The list is an ArrayList and allows duplicates, so the same object added twice is held twice
	 * until monodroidClearReferences runs.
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

/*
 * Relays cursor events from Java into managed code through three native methods, one each for
 * location, shape and visibility. The static initializer registers all three entries of
 * __md_methods with the Mono runtime before any instance exists, so the natives resolve on their
 * first call. Each public callback passes its arguments through unchanged, including the byte
 * array in onCursorShapeChanged, and returns nothing.
 */
package mono.com.drarovex.pcoip.core.client;

import com.drarovex.pcoip.core.client.PCoIPCursorUpdateListener;

public class PCoIPCursorUpdateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		PCoIPCursorUpdateListener
{
	public static final String __md_methods;
	static {
		// Each entry gives the native method name, its JNI signature, the managed handler getter
		// and the invoker type, separated by colons and ended by a newline. The three signatures
		// here must match the three native declarations below.
		__md_methods = 
			"n_onCursorLocationChanged:(IILjava/lang/Object;)V:GetOnCursorLocationChanged_IILjava_lang_Object_Handler:Com.Drarovex.Pcoip.Core.Client.IPCoIPCursorUpdateListenerInvoker, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient\n" +
			"n_onCursorShapeChanged:(Lcom/drarovex/pcoip/core/client/CursorType;IIIIII[BLjava/lang/Object;)V:GetOnCursorShapeChanged_Lcom_drarovex_pcoip_core_client_CursorType_IIIIIIarrayBLjava_lang_Object_Handler:Com.Drarovex.Pcoip.Core.Client.IPCoIPCursorUpdateListenerInvoker, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient\n" +
			"n_onCursorVisibilityChanged:(ZLjava/lang/Object;)V:GetOnCursorVisibilityChanged_ZLjava_lang_Object_Handler:Com.Drarovex.Pcoip.Core.Client.IPCoIPCursorUpdateListenerInvoker, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient\n" +
			"";
		mono.android.Runtime.register ("Com.Drarovex.Pcoip.Core.Client.IPCoIPCursorUpdateListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", PCoIPCursorUpdateListenerImplementor.class, __md_methods);
	}


	public PCoIPCursorUpdateListenerImplementor ()
	{
		super ();
		if (getClass () == PCoIPCursorUpdateListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Drarovex.Pcoip.Core.Client.IPCoIPCursorUpdateListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", "", this, new java.lang.Object[] {  });
		}
	}


	public void onCursorLocationChanged (int p0, int p1, java.lang.Object p2)
	{
		n_onCursorLocationChanged (p0, p1, p2);
	}

	private native void n_onCursorLocationChanged (int p0, int p1, java.lang.Object p2);


	public void onCursorShapeChanged (com.drarovex.pcoip.core.client.CursorType p0, int p1, int p2, int p3, int p4, int p5, int p6, byte[] p7, java.lang.Object p8)
	{
		n_onCursorShapeChanged (p0, p1, p2, p3, p4, p5, p6, p7, p8);
	}

	private native void n_onCursorShapeChanged (com.drarovex.pcoip.core.client.CursorType p0, int p1, int p2, int p3, int p4, int p5, int p6, byte[] p7, java.lang.Object p8);


	public void onCursorVisibilityChanged (boolean p0, java.lang.Object p1)
	{
		n_onCursorVisibilityChanged (p0, p1);
	}

	private native void n_onCursorVisibilityChanged (boolean p0, java.lang.Object p1);

	private java.util.ArrayList refList;
	/**
	 * refList is created lazily on the first added reference, so an instance that never receives
	 * one keeps the field null, which monodroidClearReferences tolerates through its null check.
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

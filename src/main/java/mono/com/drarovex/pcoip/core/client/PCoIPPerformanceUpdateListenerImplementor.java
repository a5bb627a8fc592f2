/*
 * Carries performance updates from Java to managed code. The static block registers
 * n_onPerformanceUpdate with the Mono runtime, and the constructor activates the matching managed
 * type for a direct instance. onPerformanceUpdate passes its PCoIPPerformanceStateData and object
 * through unchanged. Java references that the managed side asks to keep are held in refList until
 * monodroidClearReferences empties it.
 */
package mono.com.drarovex.pcoip.core.client;

import com.drarovex.pcoip.core.client.PCoIPPerformanceUpdateListener;

public class PCoIPPerformanceUpdateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		PCoIPPerformanceUpdateListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onPerformanceUpdate:(Lcom/drarovex/pcoip/core/client/PCoIPPerformanceStateData;Ljava/lang/Object;)V:GetOnPerformanceUpdate_Lcom_drarovex_pcoip_core_client_PCoIPPerformanceStateData_Ljava_lang_Object_Handler:Com.Drarovex.Pcoip.Core.Client.IPCoIPPerformanceUpdateListenerInvoker, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient\n" +
			"";
		// Registration happens once per class load and must precede any call to the native method,
		// which is why it sits in the static initializer and not in the constructor.
		mono.android.Runtime.register ("Com.Drarovex.Pcoip.Core.Client.IPCoIPPerformanceUpdateListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", PCoIPPerformanceUpdateListenerImplementor.class, __md_methods);
	}


	public PCoIPPerformanceUpdateListenerImplementor ()
	{
		super ();
		if (getClass () == PCoIPPerformanceUpdateListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Drarovex.Pcoip.Core.Client.IPCoIPPerformanceUpdateListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", "", this, new java.lang.Object[] {  });
		}
	}


	public void onPerformanceUpdate (com.drarovex.pcoip.core.client.PCoIPPerformanceStateData p0, java.lang.Object p1)
	{
		n_onPerformanceUpdate (p0, p1);
	}

	private native void n_onPerformanceUpdate (com.drarovex.pcoip.core.client.PCoIPPerformanceStateData p0, java.lang.Object p1);

	private java.util.ArrayList refList;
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

/*
 * Forwards display topology changes from Java to managed code. The class registers
 * n_onTopologyChanged with the Mono runtime on load, and the constructor binds each direct
 * instance to a managed peer. onTopologyChanged passes the PCoIPClientApiDisplayTopology array and
 * the object to the native method as they are.
 */
package mono.com.drarovex.pcoip.core.client;

import com.drarovex.pcoip.core.client.PCoIPTopologyChangeListener;

public class PCoIPTopologyChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		PCoIPTopologyChangeListener
{
	public static final String __md_methods;
	static {
		// The leading [ in the JNI signature marks an array parameter, and the handler name
		// mirrors it with its array segment. Both must change together if the parameter type
		// changes.
		__md_methods = 
			"n_onTopologyChanged:([Lcom/drarovex/pcoip/core/client/PCoIPClientApiDisplayTopology;Ljava/lang/Object;)V:GetOnTopologyChanged_arrayLcom_drarovex_pcoip_core_client_PCoIPClientApiDisplayTopology_Ljava_lang_Object_Handler:Com.Drarovex.Pcoip.Core.Client.IPCoIPTopologyChangeListenerInvoker, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient\n" +
			"";
		mono.android.Runtime.register ("Com.Drarovex.Pcoip.Core.Client.IPCoIPTopologyChangeListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", PCoIPTopologyChangeListenerImplementor.class, __md_methods);
	}


	public PCoIPTopologyChangeListenerImplementor ()
	{
		super ();
		if (getClass () == PCoIPTopologyChangeListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Drarovex.Pcoip.Core.Client.IPCoIPTopologyChangeListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", "", this, new java.lang.Object[] {  });
		}
	}


	public void onTopologyChanged (com.drarovex.pcoip.core.client.PCoIPClientApiDisplayTopology[] p0, java.lang.Object p1)
	{
		// The array reference itself is passed on, and nothing in this method copies it or checks
		// it for null.
		n_onTopologyChanged (p0, p1);
	}

	private native void n_onTopologyChanged (com.drarovex.pcoip.core.client.PCoIPClientApiDisplayTopology[] p0, java.lang.Object p1);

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

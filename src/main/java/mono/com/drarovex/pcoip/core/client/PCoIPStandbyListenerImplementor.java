/*
 * Relays standby mode changes from Java to managed code through the single native n_onStandby,
 * which is registered with the Mono runtime when the class loads. The constructor activates a
 * managed peer only for direct instances, and onStandby forwards its StandbyMode and object
 * unchanged.
 */
package mono.com.drarovex.pcoip.core.client;

import com.drarovex.pcoip.core.client.PCoIPStandbyListener;

public class PCoIPStandbyListenerImplementor
	implements
		mono.android.IGCUserPeer,
		PCoIPStandbyListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onStandby:(Lcom/drarovex/pcoip/core/client/StandbyMode;Ljava/lang/Object;)V:GetOnStandby_Lcom_drarovex_pcoip_core_client_StandbyMode_Ljava_lang_Object_Handler:Com.Drarovex.Pcoip.Core.Client.IPCoIPStandbyListenerInvoker, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient\n" +
			"";
		mono.android.Runtime.register ("Com.Drarovex.Pcoip.Core.Client.IPCoIPStandbyListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", PCoIPStandbyListenerImplementor.class, __md_methods);
	}


	public PCoIPStandbyListenerImplementor ()
	{
		super ();
		if (getClass () == PCoIPStandbyListenerImplementor.class) {
			// The empty second argument names no constructor parameter types, matching the empty
			// Object array passed for this no-argument constructor.
			mono.android.TypeManager.Activate ("Com.Drarovex.Pcoip.Core.Client.IPCoIPStandbyListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", "", this, new java.lang.Object[] {  });
		}
	}


	public void onStandby (com.drarovex.pcoip.core.client.StandbyMode p0, java.lang.Object p1)
	{
		n_onStandby (p0, p1);
	}

	private native void n_onStandby (com.drarovex.pcoip.core.client.StandbyMode p0, java.lang.Object p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Calling this before any reference was added does nothing, because the list is still
		// null.
		if (refList != null)
			refList.clear ();
	}
}

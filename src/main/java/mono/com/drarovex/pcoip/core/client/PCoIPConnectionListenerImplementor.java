/*
 * Forwards connection-state callbacks from Java into managed code. The static block registers the
 * class and its native method table with the Mono runtime when the class loads, and the
 * constructor binds each new instance to a managed peer. onConnection hands its three arguments
 * straight to the native n_onConnection. The refList field keeps Java objects reachable for the
 * managed side until monodroidClearReferences empties it.
 */
package mono.com.drarovex.pcoip.core.client;

import com.drarovex.pcoip.core.client.PCoIPConnectionListener;

public class PCoIPConnectionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		PCoIPConnectionListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnection:(Lcom/drarovex/pcoip/core/client/ConnectionState;Lcom/drarovex/pcoip/core/client/DisconnectCause;Ljava/lang/Object;)V:GetOnConnection_Lcom_drarovex_pcoip_core_client_ConnectionState_Lcom_drarovex_pcoip_core_client_DisconnectCause_Ljava_lang_Object_Handler:Com.Drarovex.Pcoip.Core.Client.IPCoIPConnectionListenerInvoker, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient\n" +
			"";
		mono.android.Runtime.register ("Com.Drarovex.Pcoip.Core.Client.IPCoIPConnectionListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", PCoIPConnectionListenerImplementor.class, __md_methods);
	}


	public PCoIPConnectionListenerImplementor ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one, so an instance of a
		// subclass skips it here.
		if (getClass () == PCoIPConnectionListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Drarovex.Pcoip.Core.Client.IPCoIPConnectionListenerImplementor, WorkSpacesClient.Binding.Droid.PCoIP.CoreClient", "", this, new java.lang.Object[] {  });
		}
	}


	public void onConnection (com.drarovex.pcoip.core.client.ConnectionState p0, com.drarovex.pcoip.core.client.DisconnectCause p1, java.lang.Object p2)
	{
		n_onConnection (p0, p1, p2);
	}

	private native void n_onConnection (com.drarovex.pcoip.core.client.ConnectionState p0, com.drarovex.pcoip.core.client.DisconnectCause p1, java.lang.Object p2);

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

/*
 * Lets managed .NET code act as a SpongyCastle EST connection listener through the Mono for
 * Android runtime. The static block registers the native method table, and the constructor
 * activates the managed peer. onConnection returns whatever ESTRequest the managed handler yields
 * for the given source and request.
 */
package mono.org.spongycastle.est;

public class ESTSourceConnectionListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		org.spongycastle.est.ESTSourceConnectionListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnection:(Lorg/spongycastle/est/Source;Lorg/spongycastle/est/ESTRequest;)Lorg/spongycastle/est/ESTRequest;:GetOnConnection_Lorg_spongycastle_est_Source_Lorg_spongycastle_est_ESTRequest_Handler:Org.Spongycastle.Est.IESTSourceConnectionListenerInvoker, WorkSpacesClient.Binding.Droid.SpongyCastle\n" +
			"";
		// Registration ties this class to the managed implementor type, so the native methods
		// resolve before any call.
		mono.android.Runtime.register ("Org.Spongycastle.Est.IESTSourceConnectionListenerImplementor, WorkSpacesClient.Binding.Droid.SpongyCastle", ESTSourceConnectionListenerImplementor.class, __md_methods);
	}


	public ESTSourceConnectionListenerImplementor ()
	{
		super ();
		if (getClass () == ESTSourceConnectionListenerImplementor.class)
			mono.android.TypeManager.Activate ("Org.Spongycastle.Est.IESTSourceConnectionListenerImplementor, WorkSpacesClient.Binding.Droid.SpongyCastle", "", this, new java.lang.Object[] {  });
	}


	public org.spongycastle.est.ESTRequest onConnection (org.spongycastle.est.Source p0, org.spongycastle.est.ESTRequest p1)
	{
		// No null check or copying happens here; the returned request comes straight from the
		// native call.
		return n_onConnection (p0, p1);
	}

	private native org.spongycastle.est.ESTRequest n_onConnection (org.spongycastle.est.Source p0, org.spongycastle.est.ESTRequest p1);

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

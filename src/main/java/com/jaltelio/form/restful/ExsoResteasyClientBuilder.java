/*
 * Configures a RESTEasy client builder whose SSL context uses the key and trust stores of one
 * personality, found in the user's certificate folder for the server's domain. The constructor
 * stores the server info and runs init, so every setting is in place before a caller invokes
 * build. init takes the personality from the cached preferred certificate, or else from the first
 * private key file in the folder. It then loads both stores through a Jetty SslContextFactory and
 * hands that factory's context to the builder.
 */
package com.jaltelio.form.restful;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.ExsoFlowServerInfo;
import com.jaltelio.flow.utilities.ExsoCertificateUtils;
import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.form.utilities.DataCacheUtilities;
import com.jaltelio.iotools.FileTypeFilter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.Hinweis;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

public class ExsoResteasyClientBuilder extends ResteasyClientBuilder {
	
	SslContextFactory sslContextFactory = new SslContextFactory( );
	ExsoFlowServerInfo serverInfo = new ExsoFlowServerInfo( );

	public ExsoResteasyClientBuilder( ExsoFlowServerInfo serverInfo )	{
		this.serverInfo = serverInfo;
		init( );
	}
	
	private void init( )	{
		hostnameVerifier( new HostnameVerifier( ) {
	
			@Override
			public boolean verify( String hostname, SSLSession session ) {
				return true;
			}
		});
		
		String sCertFolder = null;
		try	{
			sCertFolder = EXSOSystemFunctions.getUserHomeSubFolder( "cert" );
		} catch ( IOException e1 )	{
			e1.printStackTrace( );
		}
		String sSep = System.getProperty( "file.separator" );
		if ( ! sCertFolder.endsWith( sSep ) )
			sCertFolder = sCertFolder + sSep;
		// With separator / and a cert folder c, the result is c/ followed by the domain and
		// another /.
		sCertFolder = sCertFolder + this.serverInfo.getDomain( ) + sSep;
		String preferredPersonality = null;
		try	{
			CertificateData preferredCertificateData = 
				DataCacheUtilities.getInstance( ).getPreferredPersonality( this.serverInfo.getDomain( ) );
			preferredPersonality = preferredCertificateData.getEmployee( ).getCN( );
			preferredPersonality = ExsoCertificateUtils.createCleanedCommonName( preferredPersonality );
		} catch ( Exception ignore )	{}
		// fall back to the first private key file found in the domain's cert folder
		if ( preferredPersonality == null || preferredPersonality.length( ) == 0 )	{
			File certFolderFile = new File( sCertFolder );
			FileTypeFilter fileTypeFilter = new FileTypeFilter( ".privatekey" );
			// File.list returns names in no fixed order, so with several key files the one chosen
			// may vary.
			String[] allFiles = certFolderFile.list( fileTypeFilter );
			if ( allFiles != null && allFiles.length > 0 )	{
				preferredPersonality = allFiles[ 0 ];
				// Only the last extension is stripped: a.b.privatekey becomes a.b.
				int nIndex = preferredPersonality.lastIndexOf( "." );
				if ( nIndex > -1 )
					preferredPersonality = preferredPersonality.substring( 0, nIndex );
			}
		}
		
		if ( ExsoFormSession.getDebugMode( ) )
			ExsoFormSession.addDebugMessage( 
				"REST ClientBuilder: preferredPersonality for SSL-context in domain " +
				this.serverInfo.getDomain( ) + " is " +
				preferredPersonality + ".\r\n"
			);
		// One name selects the key store file, the trust store file and the certificate alias
		// alike.
		sslContextFactory.setKeyStorePath( sCertFolder + preferredPersonality + ".privatekey" ); 
		sslContextFactory.setKeyStorePassword( "ExsoFlow" ); 
		sslContextFactory.setTrustStorePath( sCertFolder + preferredPersonality + ".publickey" );
		sslContextFactory.setTrustStorePassword( "ExsoFlow" );
		sslContextFactory.setCertAlias( preferredPersonality );
		try	{
			// start loads both stores and creates the SSL context; a failure is shown but not
			// rethrown, and init carries on.
			sslContextFactory.start( );
		} catch ( Exception e )	{
			e.printStackTrace( );
			new Hinweis( e.getMessage( ) + "\r\n " + ( e.getCause( ) != null ? e.getCause( ).getMessage( ) : "" ) ).show( );
		}
		sslContext( sslContextFactory.getSslContext( ) );
	}
	
}

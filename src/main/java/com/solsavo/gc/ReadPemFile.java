/*
 * Builds a compact signed JWT for mobile authentication, using a key pair read from the bundled
 * PEM asset, signed with RS256, and valid for five minutes from the moment of the call.
 */
package com.solsavo.gc;

import android.content.Context;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;

public class ReadPemFile {
	public static String getJwsResponse(Context context){
		GenerateDateTime generateDate = new GenerateDateTime();
		// One timestamp is used for both issued-at and expiration, so the 300000 ms (five-minute)
		// window starts from a single instant.
		Long dateTime = System.currentTimeMillis();
		// Registers BouncyCastle so that its provider is available to the PEMReader below.
		Security.addProvider(new BouncyCastleProvider());
        
        InputStream is = null;
        
        try {
			is = context.getAssets().open("HBIPEM.pem");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		InputStreamReader fAppKey = new InputStreamReader(is); 
		PEMReader reader = new PEMReader(fAppKey);
		KeyPair result = null;
		
		try {
			// The PEM content is cast to a KeyPair, and only its private half signs the token.
			result = (KeyPair) reader.readObject();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Signed token valid for five minutes from now
		String jwsCompactToken = Jwts.builder().
		    setIssuer("YOUR_CLIENT_ID")
		    .claim("aud", "http://auth.example/mobile/auth")
		    .setIssuedAt(generateDate.getIssueDate(dateTime)) 
		    .setExpiration(generateDate.getExpirationDate(dateTime,300000)) 
		    .signWith(SignatureAlgorithm.RS256, result.getPrivate())
		    .compact();
		
		return jwsCompactToken;
	}
}

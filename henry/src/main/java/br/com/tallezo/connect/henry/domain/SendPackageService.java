/*
 * Sends one framed message over a TcpClient and polls for the device's reply. Failures are
 * reported through the same returned char array, as a short Portuguese status text or an exception
 * message. Callers therefore receive either the raw reply bytes or readable error text from one
 * return value.
 */
package br.com.tallezo.connect.henry.domain;

import java.util.logging.Logger;

import tcpcom.TcpClient;

public class SendPackageService {
	private static final Logger log = Logger.getLogger(SendPackageService.class.getName());
	
	/**
	 * A null msg skips everything and returns null.
	 */
	public static char[] send(char[] msg, TcpClient tcpClient){
    	char[] response = null;
        try
        {
            if (msg != null)
            {
                if (!tcpClient.isConnected())
                    return "Equipamento não conectado".toCharArray();
                
                // envia os dados
                if (!tcpClient.sendData(msg))
                    return "Os dados não foram enviados".toCharArray();
                // espero ate 2 segundos pela resposta
                for(int i = 0; i < 200*10; i += 10)
                {
                    // Polls every 10 ms for up to 200 rounds, about 2 seconds plus call time, and
                    // stops at the first non-null read.
                    Thread.sleep(10);
                    //se tem dados disponiveis
                    if (tcpClient.availableData() > 0)
                    {
                        response = tcpClient.receiveData(tcpClient.availableData());
                        if (response != null) break;
                    }
                }
                // se não recebeu resposta
                if (response == null)
                    return "Não houve resposta".toCharArray();
                return response;
            }				 
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        	log.severe(ex.getMessage());
            // getMessage can be null, so toString is the fallback text.
            return (ex.getMessage() != null ? ex.getMessage() : ex.toString()).toCharArray();
        }
        return response;
    }
}

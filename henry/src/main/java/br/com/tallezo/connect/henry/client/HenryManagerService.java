package br.com.tallezo.connect.henry.client;

import br.com.tallezo.connect.henry.HenryActionEnum;
import br.com.tallezo.connect.henry.domain.Authentication;
import br.com.tallezo.connect.henry.domain.Header;
import br.com.tallezo.connect.henry.domain.Message;
import br.com.tallezo.connect.henry.domain.SendPackageService;
import br.com.tallezo.connect.model.entity.RepEntity;

import java.util.logging.Logger;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

import tcpcom.TcpClient;

@Component
public class HenryManagerService {
	private static final Logger log = Logger.getLogger(HenryManagerService.class.getName());
	private TcpClient tcpClient;
	private String aes = "";

	/**
	 * Connects at construction. A failed connect is only logged and the instance is still
	 * returned. A fresh AES key per instance authenticates the later sends.
	 */
	private HenryManagerService(String ip, int port, int timeout) {
		this.tcpClient = new TcpClient();
		boolean isConnected = this.tcpClient.connect(ip, port, timeout);
		log.info("Is connected : " + (isConnected ? "Yes" : "No"));
		this.aes = Authentication.generateAESKey();
		log.info("Authentication generated");
	}

	/**
	 * Always builds a new instance with its own connection; callers must call disconnect.
	 */
	public static HenryManagerService getInstance(String ip, int port, int timeout) {
		return new HenryManagerService(ip, port, timeout);
	}

	public void disconnect() {
		this.tcpClient.disconnect();
	}

	public void send() {
		Message response = sendReceiveMessage();
		log.info("Reponse of message: " + response.getData());
	}

	public Message send(HenryActionEnum action) {
		Message response = sendMessage(action);
		log.info("Reponse of message: " + response.getData());
		return response;
	}

	public Message send(String message) {
		Message response = sendMessage(message);
		log.info("Reponse of erro: " + response.getError());
		return response;
	}

	private Message sendMessage(String command) {
		Message message = buildMessage(command);
		return buildAndSend(message, aes);
	}

	private Message sendMessage(HenryActionEnum action) {
		Message message = buildMessage(getCommand(action));
		return buildAndSend(message, aes);
	}

	private Message sendReceiveMessage() {
		Message message = buildMessage(getCommand(HenryActionEnum.RECEIVE));
		return buildAndSend(message, aes);
	}

	private Message buildMessage(String message) {
		Message messageToSend = new Message();
		messageToSend.constructMessage(message.toCharArray());
		log.info(messageToSend.toString());
		return messageToSend;
	}

	private String getCommand(HenryActionEnum action) {
		return action.getCommand();
	}

	/**
	 * parameters[0] is the RSA modulus and parameters[1] the exponent, as split from the RA reply.
	 * The payload "1]login]password]serialKey" is RSA-encoded and sent with empty auth. serialKey
	 * is the aes field, so the later sends use the key the clock received here.
	 */
	public Message login(RepEntity repEntity, final String[] parameters) {
		String keyModulus = parameters[0];

		String keyExponent = parameters[1];

		String serialKey = aes;

		String data = "1]" + repEntity.getLogin() + "]" + repEntity.getPassword() + "]" + serialKey;
		String login = Authentication.encodeRSA(keyModulus, keyExponent, data);
		return buildAndSend(new Message("01", "EA", "", login), "");
	}

	public Message sendRequestMessage(String index, String command, String error, String data) {
		return sendRequestMessage(index, command, error, data, "");
	}

	public Message sendRequestMessage(String index, String command, String error, String data, String auth) {
		Message message = new Message(index, command, error, data);
		return buildAndSend(message, auth);
	}

	/**
	 * Returns the first response whose error code is non-empty. After five attempts it returns the
	 * last parse result, which may have an empty error, or an empty message when it was null.
	 */
	public Message buildAndSend(Message message, String auth) {
		Message msg = new Message();
		// Up to five attempts, until a response carrying an error code arrives
		for (int count = 0; count != 5; count++) {
			// The request is rebuilt on every attempt with the same auth.
			char[] request = Header.loadHeader(message.getIndex().toCharArray(), message.getCommand().toCharArray(),
					message.getData().toCharArray(), auth);
			char[] response = SendPackageService.send(request, this.tcpClient);

			msg = Header.loadObject(response, auth);

			if(msg != null && !StringUtils.isEmpty(msg.getError())) {
				log.info("Msg não nulo: " + msg.toString());
				return msg;
			}
		}
		
		log.info("Numero de tentativas estrapolado!");
    	return msg != null ? msg : new Message("", "", "", "");
    }

	/**
	 * Uses the given client and key as they are. No connection is opened here.
	 */
	public HenryManagerService(final TcpClient tcpClient, final String aes) {
		this.tcpClient = tcpClient;
		this.aes = aes;
	}

	/**
	 * Leaves tcpClient null, so sends on this instance cannot reach a clock.
	 */
	public HenryManagerService() {
	}
}

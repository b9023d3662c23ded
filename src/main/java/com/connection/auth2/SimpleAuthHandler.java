package com.connection.auth2;

import java.util.Map;

import com.connection.connect.ConnectionInfo;

import utils.BigNumber;
import utils.ErrorReason;
import utils.Logger;
import common.ILogger;
import common.StringUtils;
import utils.Tokenizer;

public class SimpleAuthHandler extends CellContext {
	
	public interface AuthListener {
		void send(byte[] data);
        void onReady();
        void onError(ErrorReason error);
        void onAuthNeeded();
        ConnectionState getState();
        void onClosed();
        void sendXyz(byte[] data);
        void onAuthError(AuthenticationProtocol.AuthenticationErrorCode code);
        MobileAuthParams getOptions();
        ConnectionInfo getConnection();
	}
	
    private static final int CHALLENGE_CLASS_ID = 1691;
    private static final int CHALLENGE_ANSWER_CLASS_ID = 1692;
    private static final int CHALLENGE_FINAL_CLASS_ID = 1693;

    public final AuthListener listener;
    public final AuthenticationProtocol protocol;
    
    public final Integer connectionId;
    
    public final MessageParser messageParser = new MessageParser(Logger.getHandler());
    public boolean sessionTokenUsed;
    
    public SimpleAuthHandler(AuthListener listener, Integer connectionId, String userName) {
        this.listener = listener;
        this.protocol = new AuthenticationProtocol(listener.getConnection(), userName, getLogHandler());
        this.connectionId = connectionId;
    }

    public AuthenticationProtocol.Callback protocolCallback = new AuthenticationProtocol.Callback() {
        @Override
        public void onFailure(String response) {
            listener.onError(new ErrorReason(response, "farm auth:internal error"));
        }

        @Override
        public void onSuccess() {
            listener.onReady();
        }

        @Override
        public void onNotice(String passedDssKey) {
            Logger.err(passedDssKey);
        }

        @Override
        public void onSession(AuthSession session) {

        }

        @Override
        public void onSwtkMessage(MessageWrapper msg, AuthenticationMessageSWTK.Status code) {

        }

        @Override
        public void onClosed() {
            listener.onClosed();
        }
        @Override
        public void onProtocolVariant(ProtocolVariant protocolVariant) {

        }
        @Override
        public void onMessage(MessageWrapper msg) {

        }
        @Override
        public void onPending() {

        }

        @Override
        public void onSend(AuthMessage msg) {
            if (msg != null) {
                sendXyzMessage(msg);
            }
            if (protocol.isComplete() || protocol.isTerminated()) {
                listener.onAuthNeeded();
            }
        }
        
        @Override
        public void onAuthError(AuthenticationProtocol.AuthenticationErrorCode authenticationErrorCode) {
        	listener.onAuthError(authenticationErrorCode);
        }
    };

	private void sendChallengeAnswer(ChallengeMessage challengeMessage) {
        try {
            // Take nonce from challenge and XOR with first 16 bytes of hash
            byte[] nonce = challengeMessage.getNonce();

            CipherHelper crypt = CipherHelper.getInstance();
            byte[] hash = crypt.digest(listener.getConnection().getCredential().getBytes());

            byte[] result = new byte[16];
            for (int i = 0; i < 16; i++) {
                result[i] = (byte)(nonce[i] ^ hash[i]);
            }

            result = crypt.digest(result);

            ChallengeAnswer challengeAnswer = new ChallengeAnswer(result, challengeMessage.getId());
            Packet packet = new Packet(CHALLENGE_ANSWER_CLASS_ID, challengeAnswer.toBytes());
            byte[] bytes = packet.toBytes();

            listener.send(bytes);
        } catch (Exception ex) {
            Logger.errEx("fail to send ChallengeAnswer", ex);
        }
	}

    private void sendXyzMessage(AuthMessage msg) {
        try {
            listener.sendXyz(msg.toBytes());
        } catch (Exception ex) {
            Logger.err("Failed to send XYZ message - " + ex);
        }
    }

    public final boolean isProtocolVerified() {
        return listener.getState() == ConnectionState.READY && !isVerified();
    }

    @Override
    public boolean askedFingerPrintAndStartedXyz(int farmCode, TransferInfo contextPointer, BigNumber sessionId) {
        Logger.err("SimpleAuthHandler requested to askedFingerPrintAndStartedXyz!");
        reportError("Simple authentication can not switch to secure connect!");
        return false;
    }

    @Override
    public void migrateToSt(int farmCode, TransferInfo contextPointer, BigNumber sessionId) {
        Logger.err("SimpleAuthHandler requested to migrate to ST!");
        reportError("Simple authentication can not switch to secure connect!");
    }

    @Override
    public void migrateFromStToPst(int farmCode, TransferInfo contextPointer, BigNumber sessionId) {
        Logger.err("SimpleAuthHandler requested to migrate from ST to PST!");
        reportError("Simple authentication can not switch to secure connect!");
    }

    @Override
    public void migrateFromStToTst(int farmCode, TransferInfo contextPointer, BigNumber sessionId) {
        Logger.err("SimpleAuthHandler requested to migrate from ST to TST!");
        reportError("Simple authentication can not switch to secure connect!");
    }

    @Override
    public void onAuthError(AuthenticationProtocol.AuthenticationErrorCode errorCode) {
        listener.onAuthError(errorCode);
    }

    @Override
    public void onError(ErrorReason error) {
        listener.onError(error);
    }

    @Override
    public void onInternalError(String response, Exception e) {
        onError(new ErrorReason(response, "farm auth:internal error"));
    }

    @Override
    public void authenticate(int numberOfTrades, BigNumber sharedSecretHex, TransferInfo contextPointer) {
        SessionToken loadedToken = getLoadedToken();

        boolean restoreWithMtfSt = (contextPointer.transferType() != 0) && loadedToken != null;
        if (restoreWithMtfSt) {
			Logger.log("authenticating to mkt farm with session token", true);
			sendAuthQuery(numberOfTrades, contextPointer.loginState(), contextPointer.transferType(), contextPointer.transferPort(), loadedToken, null);
		} else {
			Logger.log("authenticating to mkt farm with pwd", true);
			sendAuthQuery(numberOfTrades, 1, 0, 0, null, null);
		}
    }

    public void handleServerResponse(String serverResponse, Map tokens) {
        Tokenizer pairs = new Tokenizer(serverResponse, ";");

        String messageClassIdString = pairs.nextToken(); // messageClassId
        // the second field is skipped
        pairs.nextToken();
        int messageClassId = Integer.parseInt(messageClassIdString);

        processResponse(messageClassId, CellContext.createHandler(messageClassId, pairs, tokens), null,
                listener.getOptions(), isProtocolVerified(), false);
    }

    public final void dispatchMessage(byte[] message) {
        int messageClassId = Packet.readClassId(message);

        if (Logger.isDebug()) {
            Logger.debug("Received MD auth msg classid = " + Integer.toString(messageClassId));
        }

        if (isProtocolVerified()) {
            Logger.warn("Farm authentication protocol not verified! Jamming authentication to retry!");
            return;
        }

        if (messageClassId == CHALLENGE_CLASS_ID) {
            ChallengeMessage challengeMessage = new ChallengeMessage();
            if (challengeMessage.decode(message.length, message, 0)) {
                sendChallengeAnswer(challengeMessage);
                listener.onAuthNeeded();
            }
        } else if (messageClassId == CHALLENGE_FINAL_CLASS_ID) {
            AuthFinalMessage challengeFinalMessage = new AuthFinalMessage();
            challengeFinalMessage.decode(message.length, message, 8);

            challengeFinalMessage.process();
        } else {
            AuthMessage msgFromParser = messageParser.parse(message);
            try {
                msgFromParser.process(protocol, protocolCallback);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

	public void handleIncoming(byte[] message, String serverResponse, Map tokens) {
		if (!StringUtils.isEmpty(serverResponse)) {
			sessionTokenUsed = true;
			handleServerResponse(serverResponse, tokens);
		}
		dispatchMessage(message);	
	}

	public Integer getConnectionId() {
		return connectionId;
	}

    @Override
    public ILogger getLogHandler() {
        return Logger.getHandler();
    }

	public void sendAuthQuery(int i, int loginState, int sessionTrasnferTypes,
			int sessionTransferPort, SessionToken loadedToken,
			BigNumber sharedSecretHex) {

        try {
            protocol.setToken(loadedToken);
            protocol.setFarmCode(i);
            protocol.setLoginState(loginState);
            protocol.setSessionTransferPort(sessionTransferPort);
            protocol.setSessionTransferTypes(sessionTrasnferTypes);
            if (!sessionTokenUsed) {
                protocol.sendQuery(protocolCallback);
            }
        } catch (Exception ex) {
            Logger.err("Failed to send AUTH_QUERY - " + ex);
        }
	}
}

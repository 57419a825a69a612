/*
 * Fetches the REP's public key as a string. After a successful auth(), it sends
 * SolicitarChavePublica, passes the returned code to validate(), and reads the key with
 * LerChavePublica. Any other outcome returns null. run() logs the result at info level, even when
 * it is null. The finally block clears the REP's processing flag on every exit.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolicitarChavePublicaTask extends AbstractBaseTask<String> implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(SolicitarChavePublicaTask.class);

    @Override
    public String execute() {
        try {
            if (!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
                return null;
            }
            // The key is read only when the REP answered the request with SUCESSO.
            validate(Dispatch.call(getComunicacao(), "SolicitarChavePublica").getInt());
            if (!Enumerators.ResultadoComunicacao.SUCESSO.equals(getRetorno())) {
                return null;
            }
            return Dispatch.call(getComunicacao(), "LerChavePublica").getString();
        }finally {
            getRep().setProcessing(false);
        }
    }

    @Override
    public void run() {
        log.info(execute());
    }

}

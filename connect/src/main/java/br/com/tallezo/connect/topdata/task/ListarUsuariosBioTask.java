/*
 * Asks the authenticated REP for its biometric employee list and reads the PIS of each entry. It
 * builds one row per entry: true, the REP's IP, the PIS, and null. The finally block clears the
 * REP's processing flag on every exit, including a failed auth(). This task does not set that
 * flag.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

import java.util.ArrayList;
import java.util.List;

public class ListarUsuariosBioTask extends AbstractBaseTask<String> implements Runnable {


    @Override
    public void run() {
        execute();
    }

    @Override
    public String execute() {
        try {
            if (!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
                return null;
            }
            List<Object[]> items = new ArrayList<>();
            Dispatch.call(getComunicacao(), "InicializarListaBio");
            Integer retorno = Dispatch.call(getComunicacao(), "SolicitarListaBioEmpregados").getInt();
            // The code is compared with the ordinal of ResultadoComunicacao.SUCESSO. On any other
            // code nothing is read and no rows are built.
            if (retorno.equals(Enumerators.ResultadoComunicacao.SUCESSO.ordinal())) {
                Integer qtdusuario = Dispatch.call(getComunicacao(), "LerQtdeListaBio").getInt();
                Dispatch.call(getComunicacao(), "FormatarPis12Digitos", true);
                for (int i = 0; i < qtdusuario; i++) {
                    // Selects the entry that the following LerPis reads. The PIS format follows
                    // the FormatarPis12Digitos call above.
                    Dispatch.call(getComunicacao(), "LerPosicaoListaBio", i);
                    items.add(new Object[]{
                            true,
                            getRep().getIp(),
                            Dispatch.call(getComunicacao(), "LerPis").getString(),
                            null});
                }
            }
        }finally {
            getRep().setProcessing(false);
        }
        return null;
    }
}

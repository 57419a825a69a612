/*
 * Loads an employees-type RB1 file from getCaminho() into the COM component, then reads its
 * records. LerQtdeEmpregadosRB1 gives the record count. Each index is selected with
 * DefinirPosicaoLeituraListaEmpregadosRB1 before the Ler* getters read that record. No auth() call
 * is made here.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

import java.util.ArrayList;
import java.util.List;

public class ImportarEmpregadosTask extends AbstractBaseTask<String> implements Runnable {

    /**
     * Each row holds, in this order: name, display name, PIS, barcode card, proximity card,
     * keypad, password, and a Boolean for biometric verification. run() does not clear the list,
     * so a second run appends to the rows of the first.
     */
    private final List<Object[]> items = new ArrayList<>();

    @Override
    public void run() {
        // All the work happens in run(). execute() does nothing. The rows read are kept in items.
        Integer resultado = Dispatch.call(getComunicacao(), "ImportarArquivoRB1", getNumeroSerie(), getCaminho(), Enumerators.TipoArquivoRB1.TIPO_EMPREGADOS.getValor()).getInt();
        if (resultado.equals(Enumerators.ArquivoRB1.SUCESSO.ordinal())) {
            Integer total = Dispatch.call(getComunicacao(), "LerQtdeEmpregadosRB1").getInt();
            // Set once before the loop, so it applies to every LerPis call below.
            Dispatch.call(getComunicacao(), "FormatarPis12Digitos", true);

            for (int i = 0; i < total; i++) {
                Integer resultLeitura = Dispatch.call(getComunicacao(), "DefinirPosicaoLeituraListaEmpregadosRB1", i).getInt();
                // A record whose positioning does not return the ordinal of
                // ResultadoLeitura.SUCESSO is skipped without a message. For example, a total of
                // 10 with one failed position yields 9 rows.
                if (resultLeitura.equals(Enumerators.ResultadoLeitura.SUCESSO.ordinal())) {

                    // The last field is true only for the exact text "Sim". Any other text,
                    // including a different case, gives false.
                    items.add(new Object[]{
                            Dispatch.call(getComunicacao(), "LerNome").getString(),
                            Dispatch.call(getComunicacao(), "LerNomeExibicao").getString(),
                            Dispatch.call(getComunicacao(), "LerPis").getString(),
                            Dispatch.call(getComunicacao(), "LerCartaoBarras").getString(),
                            Dispatch.call(getComunicacao(), "LerCartaoProx").getString(),
                            Dispatch.call(getComunicacao(), "LerTeclado").getString(),
                            Dispatch.call(getComunicacao(), "LerSenha").getString(),
                            Dispatch.call(getComunicacao(), "LerVerificarBiometria").getString().equals("Sim")});
                }
            }

        } else {
            System.out.println("Erro ao importar o arquivo.");
        }
    }

    public List<Object[]> getItems() {
        return items;
    }

    @Override
    public String execute() {
        return null;
    }
}

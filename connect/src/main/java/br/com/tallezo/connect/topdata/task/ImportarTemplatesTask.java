/*
 * Imports a biometric-template RB1 file from getCaminho() into the COM component, choosing the
 * file type from the REP's biometric model. It then walks the loaded records and collects PIS,
 * first template and second template for each position that can be selected. execute() returns
 * null on every path, and run() ignores that value. No auth() call is made here.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

import java.util.ArrayList;
import java.util.List;

public class ImportarTemplatesTask extends AbstractBaseTask<String> implements Runnable {

    private static final String IMPORTAR_ARQUIVO_RB1 = "ImportarArquivoRB1";

    @Override
    public void run() {
        execute();
    }

    @Override
    public String execute() {
        List<Object[]> items = new ArrayList<>();
        // Stays at 0 for a model other than Nitgen, LC or LM, so no import is attempted. Whether 0
        // then counts as success depends on the ordinal of ArquivoRB1.SUCESSO.
        Integer resultado = 0;
        if ("Nitgen".equals(getRep().getBiometricModel())) {
            resultado = Dispatch.call(getComunicacao(), IMPORTAR_ARQUIVO_RB1, getNumeroSerie(), getCaminho(), Enumerators.TipoArquivoRB1.TIPO_TEMPLATES_NITGEN_V3_IMPORTAR.getValor()).getInt();
        } else if ("LC".equals(getRep().getBiometricModel())) {
            resultado = Dispatch.call(getComunicacao(), IMPORTAR_ARQUIVO_RB1, getNumeroSerie(), getCaminho(), Enumerators.TipoArquivoRB1.TIPO_TEMPLATES_LC_IMPORTAR.getValor()).getInt();
        } else if ("LM".equals(getRep().getBiometricModel())) {
            resultado = Dispatch.call(getComunicacao(), IMPORTAR_ARQUIVO_RB1, getNumeroSerie(), getCaminho(), Enumerators.TipoArquivoRB1.TIPO_TEMPLATES_LM_IMPORTAR.getValor()).getInt();
        }
        if (resultado.equals(Enumerators.ArquivoRB1.SUCESSO.ordinal())) {
            // LerQtdeTemplatesRB1 gives the number of records loaded by the import. Each record is
            // selected with LerPosicaoListaBio before the Ler* getters read it.
            Integer total = Dispatch.call(getComunicacao(), "LerQtdeTemplatesRB1").getInt();
            for (int i = 0; i < total; i++) {
                Integer resultLeitura = Dispatch.call(getComunicacao(), "LerPosicaoListaBio", i).getInt();
                // Positions that fail to select are skipped, so fewer rows than total can be
                // collected.
                if (resultLeitura.equals(Enumerators.ResultadoLeitura.SUCESSO.ordinal())) {
                    items.add(new Object[]{
                            Dispatch.call(getComunicacao(), "LerPis").getString(),
                            Dispatch.call(getComunicacao(), "LerTemplate").getString(),
                            Dispatch.call(getComunicacao(), "LerTemplate2").getString()
                    });
                }
            }
        } else {
            System.out.println("Erro ao importar o arquivo.");
        }
        return null;
    }
}

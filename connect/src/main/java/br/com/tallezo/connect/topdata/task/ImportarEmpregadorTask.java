/*
 * Loads an employer-type RB1 file from getCaminho() into the COM component. If the import code
 * equals the ordinal of ArquivoRB1.SUCESSO, the employer fields are read back as one row: serial
 * number, razão social, local, CNPJ, CPF, CEI. Otherwise it prints a message and returns null.
 * run() discards the row, and no auth() call is made here.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

public class ImportarEmpregadorTask extends AbstractBaseTask<Object[]> implements Runnable {

    @Override
    public void run() {
        execute();
    }

    @Override
    public Object[] execute() {
        Integer resultado = Dispatch.call(getComunicacao(), "ImportarArquivoRB1", getNumeroSerie(), getCaminho(), Enumerators.TipoArquivoRB1.TIPO_EMPREGADOR.getValor()).getInt();
        if (resultado.equals(Enumerators.ArquivoRB1.SUCESSO.ordinal())) {
            return new Object[]{
                    getNumeroSerie(),
                    Dispatch.call(getComunicacao(), "LerRazaoSocial").getString(),
                    Dispatch.call(getComunicacao(), "LerLocal").getString(),
                    Dispatch.call(getComunicacao(), "LerCNPJ").getString(),
                    Dispatch.call(getComunicacao(), "LerCPF").getString(),
                    Dispatch.call(getComunicacao(), "LerCEI").getString()};
        } else {
            System.out.println("Erro ao importar o arquivo.");
            return null;
        }
    }
}

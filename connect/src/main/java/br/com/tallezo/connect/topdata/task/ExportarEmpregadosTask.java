/*
 * Builds an employee RB1 export file. run() stages every employee with IncluirEmpregadosLista and
 * then calls GerarArquivoRB1 with the employees file type, getNumeroSerie() and getCaminho(). All
 * of this happens in run(), and execute() returns null.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators.ArquivoRB1;
import br.com.tallezo.connect.topdata.enums.Enumerators.InclusaoEmpregado;
import br.com.tallezo.connect.topdata.enums.Enumerators.TipoArquivoRB1;

import com.jacob.com.Dispatch;

import java.util.List;

public class ExportarEmpregadosTask extends AbstractBaseTask<Integer> implements Runnable {

  private List<EmployeeEntity> empregadoList;
  
  public ExportarEmpregadosTask(List<EmployeeEntity> empregadoList) {
    this.empregadoList = empregadoList;
  }
  
  @Override
  public void run() {
    // Starts a staging list before the employees are added; this task makes no auth() call before
    // it.
    Dispatch.call(getComunicacao(), "InicializarListaEmpregados");
    for (EmployeeEntity empregado : empregadoList) {
      // Sent with every entry after the password, the same argument shape the individual-list task
      // uses.
      boolean atualizar = true;
      InclusaoEmpregado retEmpregado = InclusaoEmpregado
              .getById(Dispatch.call(
                      getComunicacao(), "IncluirEmpregadosLista", 
                      empregado.getName(), 
                      empregado.getPis(),
                      empregado.getBars(), 
                      empregado.getRfid(), 
                      empregado.getKeyboardPassword(), 
                      empregado.getNickname(),
                      empregado.getPassword(), atualizar).getInt());
      // A rejected entry is only printed. Unlike the send tasks, the loop keeps staging the
      // remaining employees.
      if (!InclusaoEmpregado.SUCESSO.equals(retEmpregado)) {
        System.out.println("Erro ao Incluir empregado " + retEmpregado.name() + " \r\n PIS : " +
                empregado.getPis() + "\r\n Nome : " + empregado.getName() + "\r\n Nome Exibição : " + empregado.getNickname());
      }
    }
    // GerarArquivoRB1 runs after the loop whatever the individual staging results were.
    Integer resultado = Dispatch.call(getComunicacao(), "GerarArquivoRB1", getNumeroSerie(),
            getCaminho(), TipoArquivoRB1.TIPO_EMPREGADOS.getValor()).getInt();
    // Success is detected by ArquivoRB1 position; the code is not passed back, because run() is
    // void.
    if (resultado.equals(ArquivoRB1.SUCESSO.ordinal())) {
        System.out.println("Arquivo criado com sucesso !");
    }
  }

  @Override
  public Integer execute() {
    return null;
  }
  
}

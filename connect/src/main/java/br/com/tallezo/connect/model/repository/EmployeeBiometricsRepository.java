/*
 * Spring Data JPA queries over the stored biometric templates, matched by the employee's id.
 */
package br.com.tallezo.connect.model.repository;

import br.com.tallezo.connect.model.entity.EmployeeBiometricsEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface EmployeeBiometricsRepository extends JpaRepository<EmployeeBiometricsEntity, Long> {

    @Query("from EmployeeBiometricsEntity where employeeId = :employeeId")
    List<EmployeeBiometricsEntity> findAllTemplatesByFuncionario(Long employeeId);

    /**
     * Returns a count rather than a boolean, so callers test it against zero; a result of 2 means
     * the same template is stored twice for that employee.
     */
    @Query("select count (*) from EmployeeBiometricsEntity where employeeId = :employeeId and template = :template")
    Long checkIfTemplateExist(Long employeeId, String template);

}

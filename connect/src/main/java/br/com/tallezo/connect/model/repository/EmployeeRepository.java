/*
 * Spring Data JPA queries that select employees by their pis value, by the fired flag and by the
 * template sync flag.
 */
package br.com.tallezo.connect.model.repository;

import br.com.tallezo.connect.model.entity.EmployeeEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface EmployeeRepository extends JpaRepository<EmployeeEntity, Long> {

    /**
     * Unlike the other queries, this one also drops values that are blank after trimming: a pis of
     * "  " is excluded here but still matches findAllWithPisAndNotFired.
     */
    @Query("from EmployeeEntity where pis is not null and trim(pis) <> '' ")
    List<EmployeeEntity> findAllWithPis();

    @Query("from EmployeeEntity where pis is not null and fired <> true")
    List<EmployeeEntity> findAllWithPisAndNotFired();
    
    @Query("from EmployeeEntity where pis = :pis and fired <> true")
    EmployeeEntity findByPisAndNotFired(String pis);    

    @Query("from EmployeeEntity where pis is not null and tallezoTemplateSync = true")
    List<EmployeeEntity> findAllWithPisAndSync();
    
    /**
     * Counts employees with this pis that are not fired; under SQL comparison rules, rows whose
     * fired is null do not match.
     */
    @Query("select count (*) from EmployeeEntity where pis = :pis and fired <> true")
    Long checkIfIsReadmitted(String pis);
}

/*
 * Spring Data JPA repository giving basic CRUD over EmployerEntity rows keyed by Long.
 */
package br.com.tallezo.connect.model.repository;

import br.com.tallezo.connect.model.entity.EmployerEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EmployerRepository extends JpaRepository<EmployerEntity, Long> {
}

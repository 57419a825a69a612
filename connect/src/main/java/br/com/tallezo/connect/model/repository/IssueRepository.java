/*
 * Spring Data JPA repository giving basic CRUD over IssueEntity rows keyed by Long.
 */
package br.com.tallezo.connect.model.repository;

import br.com.tallezo.connect.model.entity.IssueEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IssueRepository extends JpaRepository<IssueEntity, Long> {
}

package br.com.tallezo.connect.service;

import br.com.tallezo.connect.base.model.entity.BaseEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * Common persistence operations. Each service overrides getRepository with its own repository.
 */
public abstract class BaseService<T extends BaseEntity> {

    public abstract JpaRepository<T, Long> getRepository();

    /**
     * Returns null when no row has this id.
     */
    public T getById(Long id) {
        return getRepository().findById(id).orElse(null);
    }

    public T save(T entity) {
        return getRepository().save(entity);
    }

    public List<T> all() {
        return getRepository().findAll();
    }
}

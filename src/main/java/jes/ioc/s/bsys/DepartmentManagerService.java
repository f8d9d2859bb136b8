/*
 * Thin service over the department mapper for listing, adding, reading, updating and deleting
 * departments. It also projects departments into ID/name maps and deletes several departments in
 * one batch through the MyBatis batch DAO.
 */
package jes.ioc.s.bsys;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jes.ioc.dao.sys.DepartmentMapper;
import jes.ioc.entity.sys.Department;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DepartmentManagerService {

    @Autowired
    private DepartmentMapper departmentMapper;

    @Autowired
    private MybatisBatchDAO mybatisBatchDAO;

    /**
     * @description 查询所有部门信息
     */
    public List<Department> list(){
        return departmentMapper.list();
    }

    /**
     * @description 新增部门信息
     * @param department
     * @return
     */
    public int add(Department department) {
        return departmentMapper.insert(department);
    }


    /**
     * @description 删除部门信息
     * @param departId
     */
    public int delete(String departId) {
        return departmentMapper.deleteByPrimaryKey(departId);
    }
    /**
     * @description 判定部门是否存在
     * @param departId
     */
    public Department selectById(String departId) {
        return departmentMapper.selectByPrimaryKey(departId);
    }


    /**
     * @description 修更新部门信息
     * @param department
     * @return
     */
    public int update(Department department) {
        return departmentMapper.updateByPrimaryKeySelective(department);
    }


    public List<HashMap<String, Object>> getDepartId() {
        // Builds one map per department holding only departId and departName, keeping the mapper's
        // order.
        List<HashMap<String, Object>> result = new LinkedList<HashMap<String, Object>>();
        List<Department> list = departmentMapper.selectDepartId();
        for (Department u : list) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("departId", u.getDepartId());
            map.put("departName", u.getDepartName());
            result.add(map);
        }
        return result;
    }

    /**
     * ids must be final because the anonymous handler reads it. The handler supplies the array as
     * a list, the batch DAO calls doIt once per ID to delete by primary key, and the DAO's own
     * result is returned.
     */
    public int deleteByIds(final String[] ids) {
        return mybatisBatchDAO.execute(DepartmentMapper.class, new BatchHandler<DepartmentMapper, String>() {
            @Override
            public void doIt(DepartmentMapper mapper, String data) {
                mapper.deleteByPrimaryKey(data);
            }

            @Override
            public List<String> getDatas() {
                return Arrays.asList(ids);
            }
        });
    }
}

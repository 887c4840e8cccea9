package com.kuaike.common.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * A grade: its id (-1 when not graded), its level and the level's name.
 */
@Data
public class GradeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long gradeId;

    private String gradeLevelStr;

    private String gradeLevelName;
}

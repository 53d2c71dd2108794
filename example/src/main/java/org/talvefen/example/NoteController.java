/*
 * REST endpoints under /notes, one per NoteMapper read, each run with no conditions of its own, so
 * the rows a caller gets back are only those the user data scope lets through. Entity, map,
 * single-value and paged reads are covered, plus the annotated selectTitles. Each endpoint returns
 * the mapper's result as JSON.
 */
package org.talvefen.example;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import lombok.AllArgsConstructor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/notes")
@AllArgsConstructor
public class NoteController {
	/**
	 * Injected through the Lombok all-args constructor.
	 */
	private final NoteMapper noteMapper;

	@GetMapping("/list")
	public List<Note> list() {
		// A null wrapper adds no conditions.
		return noteMapper.selectList(null);
	}

	@GetMapping("/by-map")
	public List<Note> byMap() {
		// An empty map adds no column conditions either.
		return noteMapper.selectByMap(new HashMap<>());
	}

	@GetMapping("/maps")
	public List<Map<String, Object>> maps() {
		return noteMapper.selectMaps(null);
	}

	@GetMapping("/objs")
	public List<Object> objs() {
		// selectObjs yields one value per row, taken from the first column.
		return noteMapper.selectObjs(null);
	}

	@GetMapping("/page")
	public IPage<Note> page() {
		// Page 1 with size 100 holds all eight example rows, and the JSON carries them under
		// "records".
		return noteMapper.selectPage(new Page<>(1, 100), null);
	}

	@GetMapping("/maps-page")
	public IPage<Map<String, Object>> mapsPage() {
		return noteMapper.selectMapsPage(new Page<>(1, 100), null);
	}

	@GetMapping("/titles")
	public List<Map<String, Object>> titles() {
		return noteMapper.selectTitles();
	}
}
